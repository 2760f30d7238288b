package com.welretra.radella.im.easeui.model;

import java.util.ArrayList;
import java.util.List;

/** A set of expressions: one page group of the input menu's expression menu. */
public class EaseEmoticonSet {
    private List items = new ArrayList();
    private Object defaultIcon;
    private BigExpressionBean.ExpressionType type, defaultType;

    public BigExpressionBean.ExpressionType getType() {
        return type;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    /** The set's tab icon: a resource id, a drawable or a text. */
    public void setDefaultIcon(Object defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setDefaultType(BigExpressionBean.ExpressionType defaultType) {
        this.defaultType = defaultType;
        this.type = defaultType;
    }
}
