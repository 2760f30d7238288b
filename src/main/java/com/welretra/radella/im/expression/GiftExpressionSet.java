/*
 * Base for gift sets. The parent constructor builds the items first and this constructor then
 * marks them, so getItems is already filled when markGiftItems runs.
 */
package com.welretra.radella.im.expression;

import com.welretra.radella.im.easeui.model.BigExpressionBean;

public abstract class GiftExpressionSet extends ExpressionSet {

    public GiftExpressionSet() {
        markGiftItems();
    }

    public abstract int getGiftType();

    // the first two items are recommended gifts
    private void markGiftItems() {
        int size = getItems().size();
        for (int i = 0; i < size; i++) {
            BigExpressionBean bean = (BigExpressionBean) getItems().get(i);
            // Items past the second stay unmarked, and a set with fewer than two items marks only
            // what it has.
            if (i == 0) {
                bean.setRecommended(true);
                bean.setGiftName("ROSE");
            } else if (i == 1) {
                bean.setRecommended(true);
                bean.setGiftName("CAR");
            }
        }
    }
}
