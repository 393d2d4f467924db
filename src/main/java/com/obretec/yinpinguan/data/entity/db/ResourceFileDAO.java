package com.obretec.yinpinguan.data.entity.db;

import android.text.TextUtils;

import com.deanlib.ootb.data.io.Request;
import com.obretec.yinpinguan.data.entity.Resource;
import com.obretec.yinpinguan.data.entity.ResourceFile;
import com.obretec.yinpinguan.data.entity.base.IPlayEntity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A play list item kept in the database. A server file has no path and plays through
 * /service/filePlay.do; a downloaded file plays from its local path. The cover is kept as given
 * and made absolute on reading.
 */
@Table(name = "resource_file")
public class ResourceFileDAO implements IPlayEntity {
    /**
     * No constructor sets id, so every new item starts at 0.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "fileId")
    private int fileId;
    @Column(name = "name")
    private String name;
    @Column(name = "author")
    private String author;
    @Column(name = "cover")
    private String cover;
    @Column(name = "path")
    private String path;

    public ResourceFileDAO() {
    }

    /**
     * The resource may still be loading (null); the file may carry only its id and name.
     */
    public ResourceFileDAO(Resource resource, ResourceFile file) {
        // The empty url with no local path leaves path empty, so this item always plays from the
        // server. The author falls back to the file's own when the resource is null, and the cover
        // then stays null.
        this(file.fileId, "", file.fileName, resource != null ? resource.authorName : file.authorName,
                resource != null ? resource.coverUrl : null, null);
    }

    public ResourceFileDAO(int fileId, String url, String fileName, String author, String cover, String localPath) {
        this.fileId = fileId;
        this.name = fileName;
        this.author = author;
        this.cover = cover;
        // A local path wins over the url. With neither, path stays empty and playback goes to the
        // server.
        this.path = TextUtils.isEmpty(localPath) ? url : localPath;
    }

    @Override
    public int getPlayId() {
        return fileId;
    }

    @Override
    public String getPlayName() {
        return name;
    }

    @Override
    public String getPlayPath() {
        // e.g. fileId 42 with an empty path gives SERVER + "/service/filePlay.do?fileId=42".
        return TextUtils.isEmpty(path) ? Request.SERVER + "/service/filePlay.do?fileId=" + fileId : path;
    }

    @Override
    public String getPlayAuthor() {
        return author;
    }

    @Override
    public String getCoverUrl() {
        // A relative cover such as "/img/a.jpg" gets SERVER put in front. Null and anything
        // starting with "http" pass through unchanged.
        return cover == null || cover.startsWith("http") ? cover : Request.SERVER + cover;
    }
}
