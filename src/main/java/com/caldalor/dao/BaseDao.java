/*
 * Empty abstract base that ties DAO classes to the TDao marker interface.
 */
package com.caldalor.dao;

public abstract class BaseDao implements TDao {

}
