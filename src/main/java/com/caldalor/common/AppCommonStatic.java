package com.caldalor.common;

import com.caldalor.utils.DateUtil;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import java.util.Date;

public class AppCommonStatic {

    /**
     * Sets the list's "last updated" label to the current time, "yyyy-MM-dd HH:mm".
     */
    public static void setPullFormartRefreshTime(PullToRefreshListView listView) {
        listView.setLastUpdatedLabel(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm"));
    }
}
