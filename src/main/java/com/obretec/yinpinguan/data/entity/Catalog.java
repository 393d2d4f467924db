/*
 * Catalog node with public fields and a toString; childCatalogList nests Catalogs into a tree and
 * resourceList attaches Resource entries, so one Catalog can carry a whole subtree.
 */
package com.obretec.yinpinguan.data.entity;

import com.deanlib.ootb.entity.BaseEntity;

import java.util.ArrayList;

public class Catalog extends BaseEntity{
    public String addTime;
    public int catalogId;
    public int catalogLevel;
    public String catalogName;
    public String catalogVisable;
    public ArrayList<Catalog> childCatalogList;
    public String clientCoverUrl;
    public String contentType;
    public String coverUrl;
    public String delHTMLTagCatalogName;
    public String delHTMLTagFullName;
    public String fullName;
    public String jumpUrl;
    /**
     * Upward link by id only; no object reference to the parent is kept, so walking up needs a
     * lookup elsewhere.
     */
    public int parentCatalogId;
    public ArrayList<Resource> resourceList;
    public int sort;
    public String location;

    @Override
    public String toString() {
        // Both nested lists print through ArrayList.toString, which calls toString on each child
        // Catalog and each Resource, so the output grows with the whole subtree and every resource
        // attached to it.
        return "Catalog{" +
                "addTime='" + addTime + '\'' +
                ", catalogId=" + catalogId +
                ", catalogLevel=" + catalogLevel +
                ", catalogName='" + catalogName + '\'' +
                ", catalogVisable='" + catalogVisable + '\'' +
                ", childCatalogList=" + childCatalogList +
                ", clientCoverUrl='" + clientCoverUrl + '\'' +
                ", contentType='" + contentType + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", delHTMLTagCatalogName='" + delHTMLTagCatalogName + '\'' +
                ", delHTMLTagFullName='" + delHTMLTagFullName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", jumpUrl='" + jumpUrl + '\'' +
                ", parentCatalogId=" + parentCatalogId +
                ", resourceList=" + resourceList +
                ", sort=" + sort +
                '}';
    }
}
