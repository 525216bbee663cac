package com.elvera.com.orange.model;

import java.io.Serializable;

/**
 * <p>describe：城市模型</p>
 */

public class CityModel implements Serializable{
    /**城市等级  1 直辖市 2 市级  请注意这两栏目前没有做处理*/
    public int level;
    /**城市名字*/
    public String name;
    /**城市编码*/
    public int code;
    /**城市pcode*/
    public int pcode;
}
