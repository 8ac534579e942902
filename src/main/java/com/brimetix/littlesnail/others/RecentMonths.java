/*
 * Builds the current month and the two before it, newest first, as MonthItem entries that pair a
 * year-plus-two-digit-month key with a string resource id. The year and month come from the
 * default Calendar. Each month is written out as its own case, and only January and February reach
 * back into the previous year.
 */
package com.brimetix.littlesnail.others;

import com.brimetix.littlesnail.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentMonths {


    /**
     * Returns a new list of three items on every call.
     */
    public static List<MonthItem> getRecentMonths() {
        List<MonthItem> itemList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1–12, which the switch covers exactly.
        // With no default branch, any other value would leave the list empty.
        int month = calendar.get(Calendar.MONTH) + 1;

        switch (month) {
            // For year Y, the keys are "Y01", then "(Y-1)12" and "(Y-1)11"; the year subtraction
            // happens before the string concatenation.
            case 1:
                MonthItem monthItem1 = new MonthItem();
                // Adding a String to the int concatenates text, so the key is the decimal year
                // followed by a two-digit month.
                monthItem1.yearMonth = year + "01";
                monthItem1.nameRes = R.string.yiyue;
                itemList.add(monthItem1);

                MonthItem monthItem12 = new MonthItem();
                monthItem12.yearMonth = (year - 1) + "12";
                monthItem12.nameRes = R.string.shieryue;
                itemList.add(monthItem12);

                MonthItem monthItem11 = new MonthItem();
                monthItem11.yearMonth = (year - 1) + "11";
                monthItem11.nameRes = R.string.shiyiyue;
                itemList.add(monthItem11);
                break;
            // Keys are Y02, Y01 and (Y-1)12; only the last item crosses into the previous year.
            case 2:
                MonthItem monthItem2 = new MonthItem();
                monthItem2.yearMonth = year + "02";
                monthItem2.nameRes = R.string.eryue;
                itemList.add(monthItem2);

                MonthItem monthItem1_ = new MonthItem();
                monthItem1_.yearMonth = year + "01";
                monthItem1_.nameRes = R.string.yiyue;
                itemList.add(monthItem1_);

                MonthItem monthItem_12 = new MonthItem();
                monthItem_12.yearMonth = (year - 1) + "12";
                monthItem_12.nameRes = R.string.shieryue;
                itemList.add(monthItem_12);
                break;
            // From March on, all three months fall in the current year.
            case 3:
                MonthItem monthItem3 = new MonthItem();
                monthItem3.yearMonth = year + "03";
                monthItem3.nameRes = R.string.sanyue;
                itemList.add(monthItem3);

                MonthItem monthItem2_ = new MonthItem();
                monthItem2_.yearMonth = year + "02";
                monthItem2_.nameRes = R.string.eryue;
                itemList.add(monthItem2_);

                MonthItem monthItem_1 = new MonthItem();
                monthItem_1.yearMonth = year + "01";
                monthItem_1.nameRes = R.string.yiyue;
                itemList.add(monthItem_1);
                break;
            // Keys are Y04, Y03 and Y02, paired in the same order with siyue, sanyue and eryue.
            case 4:
                MonthItem monthItem4 = new MonthItem();
                monthItem4.yearMonth = year + "04";
                monthItem4.nameRes = R.string.siyue;
                itemList.add(monthItem4);

                MonthItem monthItem3_ = new MonthItem();
                monthItem3_.yearMonth = year + "03";
                monthItem3_.nameRes = R.string.sanyue;
                itemList.add(monthItem3_);

                MonthItem monthItem_2 = new MonthItem();
                monthItem_2.yearMonth = year + "02";
                monthItem_2.nameRes = R.string.eryue;
                itemList.add(monthItem_2);
                break;
            // Keys are Y05, Y04 and Y03; the list order matches the order of the add calls.
            case 5:
                MonthItem monthItem5 = new MonthItem();
                monthItem5.yearMonth = year + "05";
                monthItem5.nameRes = R.string.wuyue;
                itemList.add(monthItem5);

                MonthItem monthItem4_ = new MonthItem();
                monthItem4_.yearMonth = year + "04";
                monthItem4_.nameRes = R.string.siyue;
                itemList.add(monthItem4_);

                MonthItem month_3 = new MonthItem();
                month_3.yearMonth = year + "03";
                month_3.nameRes = R.string.sanyue;
                itemList.add(month_3);
                break;
            // Keys are Y06, Y05 and Y04, each padded to two digits.
            case 6:
                MonthItem monthItem6 = new MonthItem();
                monthItem6.yearMonth = year + "06";
                monthItem6.nameRes = R.string.liuyue;
                itemList.add(monthItem6);

                MonthItem monthItem5_ = new MonthItem();
                monthItem5_.yearMonth = year + "05";
                monthItem5_.nameRes = R.string.wuyue;
                itemList.add(monthItem5_);

                MonthItem monthItem_4 = new MonthItem();
                monthItem_4.yearMonth = year + "04";
                monthItem_4.nameRes = R.string.siyue;
                itemList.add(monthItem_4);
                break;
            // Keys are Y07, Y06 and Y05, with the qiyue, liuyue and wuyue resources.
            case 7:
                MonthItem monthItem7 = new MonthItem();
                monthItem7.yearMonth = year + "07";
                monthItem7.nameRes = R.string.qiyue;
                itemList.add(monthItem7);

                MonthItem monthItem6_ = new MonthItem();
                monthItem6_.yearMonth = year + "06";
                monthItem6_.nameRes = R.string.liuyue;
                itemList.add(monthItem6_);

                MonthItem monthItem_5 = new MonthItem();
                monthItem_5.yearMonth = year + "05";
                monthItem_5.nameRes = R.string.wuyue;
                itemList.add(monthItem_5);
                break;
            // Keys are Y08, Y07 and Y06.
            case 8:
                MonthItem monthItem8 = new MonthItem();
                monthItem8.yearMonth = year + "08";
                monthItem8.nameRes = R.string.bayue;
                itemList.add(monthItem8);

                MonthItem monthItem7_ = new MonthItem();
                monthItem7_.yearMonth = year + "07";
                monthItem7_.nameRes = R.string.qiyue;
                itemList.add(monthItem7_);

                MonthItem monthItem_6 = new MonthItem();
                monthItem_6.yearMonth = year + "06";
                monthItem_6.nameRes = R.string.liuyue;
                itemList.add(monthItem_6);
                break;
            // Keys are Y09, Y08 and Y07; months below 10 keep their leading zero, so the key stays
            // six characters long for a four-digit year.
            case 9:
                MonthItem monthItem9 = new MonthItem();
                monthItem9.yearMonth = year + "09";
                monthItem9.nameRes = R.string.jiuyue;
                itemList.add(monthItem9);

                MonthItem monthItem8_ = new MonthItem();
                monthItem8_.yearMonth = year + "08";
                monthItem8_.nameRes = R.string.bayue;
                itemList.add(monthItem8_);

                MonthItem monthItem_7 = new MonthItem();
                monthItem_7.yearMonth = year + "07";
                monthItem_7.nameRes = R.string.qiyue;
                itemList.add(monthItem_7);
                break;
            // Keys are Y10, Y09 and Y08, so two-digit and zero-padded months appear together in
            // one list.
            case 10:
                MonthItem monthItem10 = new MonthItem();
                monthItem10.yearMonth = year + "10";
                monthItem10.nameRes = R.string.shiyue;
                itemList.add(monthItem10);

                MonthItem monthItem9_ = new MonthItem();
                monthItem9_.yearMonth = year + "09";
                monthItem9_.nameRes = R.string.jiuyue;
                itemList.add(monthItem9_);

                MonthItem monthItem_8 = new MonthItem();
                monthItem_8.yearMonth = year + "08";
                monthItem_8.nameRes = R.string.bayue;
                itemList.add(monthItem_8);
                break;
            // Keys are Y11, Y10 and Y09.
            case 11:
                MonthItem monthItem11_1 = new MonthItem();
                monthItem11_1.yearMonth = year + "11";
                monthItem11_1.nameRes = R.string.shiyiyue;
                itemList.add(monthItem11_1);

                MonthItem monthItem10_ = new MonthItem();
                monthItem10_.yearMonth = year + "10";
                monthItem10_.nameRes = R.string.shiyue;
                itemList.add(monthItem10_);

                MonthItem monthItem_9 = new MonthItem();
                monthItem_9.yearMonth = year + "09";
                monthItem_9.nameRes = R.string.jiuyue;
                itemList.add(monthItem_9);
                break;
            // Here "12" is paired with the current year, unlike the January case, where "12" is
            // paired with the previous year.
            case 12:
                MonthItem monthItem = new MonthItem();
                monthItem.yearMonth = year + "12";
                monthItem.nameRes = R.string.shieryue;
                itemList.add(monthItem);

                MonthItem monthItem11_ = new MonthItem();
                monthItem11_.yearMonth = year + "11";
                monthItem11_.nameRes = R.string.shiyiyue;
                itemList.add(monthItem11_);

                MonthItem monthItem_10 = new MonthItem();
                monthItem_10.yearMonth = year + "10";
                monthItem_10.nameRes = R.string.shiyue;
                itemList.add(monthItem_10);
                break;
        }

        return itemList;
    }


    /**
     * A plain holder with public fields set directly by getRecentMonths. nameRes is an R.string id
     * that must be resolved through a Context before it can be shown.
     */
    public static class MonthItem {
        public String yearMonth;
        public int nameRes;
    }

}
