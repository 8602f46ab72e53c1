/*
 * Stores the user's watch-list products through an ORMLite Dao obtained from SystemContext,
 * matching rows by their "code" column rather than by the local id. Each public method opens the
 * database, does its work and closes it in a finally block, so no connection is held between
 * calls. Display order lives in the "drag" column: updateDrag numbers a list from highest to
 * lowest and queryAllUserOptions sorts by it descending, so the order a caller saves comes back on
 * the next query. SQL errors are printed and reported as false or null rather than thrown.
 */
package com.caldalor.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.caldalor.entity.Product;

import java.sql.SQLException;
import java.util.List;

public class OptionDao extends BaseDao {
    /**
     * Kept to reach the shared SystemContext on every call.
     */
    private Context context;

    public OptionDao(Context context) {
        super();
        this.context = context;
    }

    /**
     * 添加新的自选股
     *
     * @param option
     * @return boolean
     */
    public boolean addOrUpdate(Product option) {
        int secCount = -1;
        SystemContext.getInstance(context).openDB();
        try {
            Dao<Product, Integer> optionDao = SystemContext.getInstance(context).getDatabaseHelper().getOptionDao();
            // Only the first row with the same code is used, so a code stored twice has just its
            // first match updated.
            List<Product> list = optionDao.queryBuilder().where().eq("code", option.getCode()).query();
            if (list != null && !list.isEmpty()) {
                Product sqlP = list.get(0);
                option.setLocalId(sqlP.getLocalId());// 设置自增长id
                if (option.getDrag() == 0) option.setDrag(sqlP.getDrag());// keep the stored order
                // update locates the stored row by the local id copied from the match above.
                secCount = optionDao.update(option);
            } else {
                secCount = optionDao.create(option);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        // update and create return the number of changed rows; 0 or an SQLException leaves the
        // result false.
        if (secCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * 通过code查询
     *
     * @param code
     * @return
     */
    public Product queryOptionByCode(String code) {
        List<Product> list = null;
        SystemContext.getInstance(context).openDB();
        try {
            Dao<Product, Integer> secDao = SystemContext.getInstance(context).getDatabaseHelper().getOptionDao();
            list = secDao.queryBuilder().where().eq("code", code).query();
            // Returning inside try still runs the finally, so the database is closed before the
            // product is handed back.
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }

        return null;
    }

    /**
     * 查询所有
     *
     * @return
     */
    public List<Product> queryAllUserOptions() {
        List<Product> list = null;
        SystemContext.getInstance(context).openDB();
        try {
            Dao<Product, Integer> secDao = SystemContext.getInstance(context).getDatabaseHelper().getOptionDao();
            // The result is null after an SQLException, not an empty list, so callers must check
            // for null.
            list = secDao.queryBuilder().orderBy("drag", false).query();// 按照从大到小排序
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        return list;
    }

    /**
     * 删除自选股
     *
     * @param option
     * @return boolean
     */
    public boolean deleteUserOption(Product option) {
        // The row found by code is deleted, since the passed object may not come from the
        // database. True only when a row was removed.
        int deleteCount = -1;
        SystemContext.getInstance(context).openDB();
        try {
            Dao<Product, Integer> optionDao = SystemContext.getInstance(context).getDatabaseHelper().getOptionDao();
            List<Product> list = optionDao.queryBuilder().where().eq("code", option.getCode()).query();
            if (list != null && !list.isEmpty()) {
                deleteCount = optionDao.delete(list.get(0));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            SystemContext.getInstance(context).closeDB();
        }
        if (deleteCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * 删除自选股
     *
     * @param options
     */
    public void deleteUserOption(List<Product> options) {
        // Items are deleted one by one, each call opening and closing the database; individual
        // results are not reported.
        if (options != null && options.size() > 0) {
            for (int i = 0; i < options.size(); i++) {
                deleteUserOption(options.get(i));
            }
        }
    }

    /**
     * 更新排序
     *
     * @param products
     * @return
     */
    public boolean updateDrag(List<Product> products) {
        if (products != null && !products.isEmpty()) {
            int i = 0;
            int count = 0;
            int total = products.size();
            for (Product product : products) {
                // Numbers run from total down to 1: for three products the drags become 3, 2, 1,
                // so the first list item sorts first in queryAllUserOptions.
                product.setDrag(total - i);
                // addOrUpdate creates the row when the code is new, so this also inserts unknown
                // products; since drag here is at least 1, the stored drag is always replaced.
                if (addOrUpdate(product)) {
                    count++;
                }
                i++;
            }
            // True only when every product saved; a null or empty list gives false.
            if (count == total) {
                return true;
            }
        }
        return false;
    }
}
