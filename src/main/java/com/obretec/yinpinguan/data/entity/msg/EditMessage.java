/*
 * Message with an int type code whose known values are the TYPE_ constants.
 */
package com.obretec.yinpinguan.data.entity.msg;

import com.deanlib.ootb.entity.BaseEntity;

public class EditMessage extends BaseEntity{
    public int type;

    public final static int TYPE_CLOSE=0;
    public final static int TYPE_OPEN=1;
    public final static int TYPE_DELETE_FAV=2;
    public final static int TYPE_DELETE_DOWNLOAD=3;
    public final static int TYPE_DELETE_RECENTLY=4;

    /**
     * The constructor stores any int unchecked; only 0 to 4 match a TYPE_ constant, so other
     * values reach receivers as unknown codes.
     */
    public EditMessage(int type){
        this.type=type;
    }
}
