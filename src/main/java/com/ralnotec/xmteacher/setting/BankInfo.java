/*
 * Maps bank names to drawable logos by a shared index, and computes and verifies bank card check
 * digits with the Luhn method. bank and logo are parallel arrays of 12 entries, so index i names a
 * bank and its logo together. Lookups that miss fall back to index 0 or return 0.
 */
package com.ralnotec.xmteacher.setting;

import com.ralnotec.xmteacher.R;

public class BankInfo {

    /**
     * Each entry's index is its id and must line up with the same index in logo.
     */
    public static final String[] bank = {
            "招商银行",
            "中国工商银行",
            "中国建设银行",
            "中国农业银行",
            "中国银行",
            "浦发银行",
            "兴业银行",
            "华夏银行",
            "中国邮政储蓄",
            "广发银行",
            "中国光大银行",
            "平安银行"
    };

    public static final int[] logo = {
            R.drawable.china_merchants,
            R.drawable.commercial,
            R.drawable.construction,
            R.drawable.agricultural,
            R.drawable.bank,
            R.drawable.hanghai,
            R.drawable.industrial,
            R.drawable.hxb,
            R.drawable.china_post,
            R.drawable.guangdong,
            R.drawable.everbright,
            R.drawable.ping_an
    };

    public static int getBackLogo(String back) {
        // An unknown or null name makes indexOf return -1, which falls back to the first logo.
        int i = java.util.Arrays.asList(bank).indexOf(back);
        return logo[i < 0 ? 0 : i];
    }

    /**
     * 获取图标
     *
     * @param id 银行id，由0开始
     * @return 对应图标资源id
     */
    public static int getBackLogoResId(int id) {
        if (id >= 0 && id < logo.length)
            return logo[id];
        else
            return 0;
    }

    /**
     * 获取银行名称
     *
     * @param id 银行id，由0开始
     * @return 银行名称
     */
    public static String getBackName(int id) {
        // The range check uses logo.length, which matches bank.length at 12 entries.
        if (id >= 0 && id < logo.length)
            return bank[id];
        else
            return bank[0];
    }


    /**
     * 1 根据Luhm算法进行校验
     * 基本原理：
     * 　1、校验和加在原数字后面
     * 　2、从右往左给数字编号，最右边为1
     * 　3、从右边开始，偶数位数字乘以2，结果为两位数时各位数字相加
     * 　4、将所有的值相加并求10模，为0则通过校验，否则不通过
     */
    public static boolean checkBankCard(String cardId) {
        // All but the last character feed the check-digit calculation, and the result is compared
        // with the last character; "125" passes because "12" yields '5'. An empty cardId makes
        // substring throw, and a one-character id leaves an empty body that the next method
        // rejects.
        char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
        return (cardId.charAt(cardId.length() - 1) == bit);
    }

    /**
     * 2 获取校验位
     */
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            //如果传的不是数字则抛出异常
            throw new IllegalArgumentException("Bank card code must be number!");
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // j counts from the rightmost body digit starting at 0, so that digit is doubled; it
        // becomes an even position once the check digit is appended. A doubled 8 gives 16, which
        // folds to 1+6=7.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        // The check digit raises the sum to a multiple of 10. For "12" the sum is 4+1=5, giving
        // '5', and a sum already divisible by 10 gives '0'.
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }
}
