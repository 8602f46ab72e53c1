/*
 * Exercises OptionDao on the Robolectric app database. Rows are keyed by stock code: adding the
 * same code twice replaces the row instead of adding one, and deletion works from any Product that
 * carries the code. The second test reorders the rows with updateDrag, writes fresh quotes from
 * KlineHepler over them and checks that the saved order survives and that every row gets a price.
 * codes() reads the current order back as plain codes for these comparisons.
 */
package com.caldalor.dao;

import android.content.Context;

import com.caldalor.TestSupport;
import com.caldalor.datahelp.KlineHepler;
import com.caldalor.entity.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The watch list in the app database, as the market screens use it. */
@RunWith(RobolectricTestRunner.class)
public class OptionDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final OptionDao dao = new OptionDao(context);

    /**
     * The name simply repeats the code; price may be null, like a bare row before quotes arrive.
     */
    private static Product product(String code, String price) {
        Product p = new Product();
        p.setCode(code);
        p.setName(code);
        p.setPrice(price);
        return p;
    }

    private List<String> codes() {
        List<String> codes = new ArrayList<String>();
        // Kept in the order queryAllUserOptions returns, which is what the drag test compares.
        for (Product p : dao.queryAllUserOptions()) {
            codes.add(p.getCode());
        }
        return codes;
    }

    @Test
    public void addUpdateAndDeleteByCode() {
        assertTrue(dao.addOrUpdate(product("sh600000", "10.00")));
        // Same code with a new price: the row is updated, so one row remains, priced 10.50.
        assertTrue(dao.addOrUpdate(product("sh600000", "10.50")));
        assertEquals(1, dao.queryAllUserOptions().size());
        assertEquals("10.50", dao.queryOptionByCode("sh600000").getPrice());
        // ProductDetailActivity passes the Product it was opened with, not a row of the database
        assertTrue(dao.deleteUserOption(product("sh600000", null)));
        assertNull(dao.queryOptionByCode("sh600000"));
        // Deleting a code that is already gone returns false.
        assertFalse(dao.deleteUserOption(product("sh600000", null)));
    }

    @Test
    public void dragOrderSurvivesQuoteRefresh() throws Exception {
        // Started here rather than for the whole class, since only this test fetches quotes.
        TestSupport.startServer();
        for (String code : new String[]{"sh600000", "sh600036", "sz000001"}) {
            dao.addOrUpdate(product(code, null));
        }
        List<Product> rows = dao.queryAllUserOptions();
        // EditOptionalActivity: the rows from the database in their new order, saved by updateDrag
        Product first = rows.remove(2);
        rows.add(0, first);
        assertTrue(dao.updateDrag(rows));
        List<String> order = codes();
        assertEquals(first.getCode(), order.get(0));
        // OptionalFragment.getData: the server's rows (drag 0) written over the stored ones
        for (Product p : KlineHepler.getProductNewData(context, "sh600000,sh600036,sz000001")) {
            assertTrue(dao.addOrUpdate(p));
        }
        // The order read after the quote writes must equal the one saved by updateDrag.
        assertEquals(order, codes());
        for (String code : order) {
            // Each row now has a price, which shows the quotes were really written.
            assertNotNull(dao.queryOptionByCode(code).getPrice());
        }
    }
}
