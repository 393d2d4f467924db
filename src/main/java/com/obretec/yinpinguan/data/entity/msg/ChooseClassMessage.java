/*
 * Catalog built from just id, name and code; code goes into location, and all other inherited
 * fields keep defaults.
 */
package com.obretec.yinpinguan.data.entity.msg;

import com.obretec.yinpinguan.data.entity.Catalog;

public class ChooseClassMessage extends Catalog {
    public ChooseClassMessage(int id,String name,String code){
        this.catalogId=id;
        this.catalogName=name;
        this.location=code;
    }

}
