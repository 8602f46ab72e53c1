package com.caldalor.dao;

/**
 * Andrown数据操作父接口
 */
public interface TDao {

}
