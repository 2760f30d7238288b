/*
 * Builds the items of an emoticon set from parallel arrays that a subclass supplies: keys, normal
 * icons, and optional pressed and focused icons. All icon arrays share one element type: String,
 * Drawable or Integer resource id. The constructor runs the build, so subclass getters are called
 * before subclass field initializers run and must not depend on those fields. Each item is indexed
 * by its key for getItem. The set gets a name made from its type and a counter shared by every
 * set.
 */
package com.welretra.radella.im.expression;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.welretra.radella.im.easeui.model.BigExpressionBean;
import com.welretra.radella.im.easeui.model.EaseEmoticonSet;

import java.util.Arrays;
import java.util.HashMap;

public abstract class ExpressionSet<T> extends EaseEmoticonSet {

    /**
     * Shared by every set and incremented before use, so the first set built in the process gets
     * number 101.
     */
    private static int nameCounter = 100;
    private String name;

    private HashMap<String, BigExpressionBean> itemsByKey = new HashMap<>();

    public ExpressionSet() {
        buildItems();
    }

    public abstract String[] getKeys();
    public abstract T[] getIcons();
    public abstract T[] getPressedIcons();
    public abstract T[] getFocusedIcons();
    public abstract T getDefaultIcon();
    public abstract BigExpressionBean.ExpressionType getDefaultType();

    @Override
    public BigExpressionBean.ExpressionType getType() {
        // Falls back to getDefaultType when the base class has no type. assignName uses this to
        // name the set during construction.
        BigExpressionBean.ExpressionType type = super.getType();
        if (type == null) {
            return getDefaultType();
        }
        return type;
    }

    public String getName() {
        return name;
    }

    public BigExpressionBean getItem(String key) {
        return itemsByKey.get(key);
    }

    /**
     * Must run before the items are built, since each item records this name. For a BIG_EXPRESSION
     * set built while the counter is at 100, the name becomes BIG_EXPRESSION101.
     */
    private void assignName() {
        nameCounter++;
        this.name = getType().name() + nameCounter;
    }

    private void buildItems() {
        assignName();
        T[] normalIcons = getIcons();
        T[] pressedIcons = getPressedIcons();
        T[] focusedIcons = getFocusedIcons();
        final BigExpressionBean[] beans = new BigExpressionBean[getIcons().length];
        T[] icons = getIcons();
        for (int i = 0; i < getIcons().length; i++) {
            BigExpressionBean bean = new BigExpressionBean();
            bean.setText(getKeys() == null || getKeys().length == 0 ? null : getKeys()[i]);
            // The branch is chosen by the runtime type of the icon array. An Integer[] falls to
            // the last branch and is read as resource ids.
            if (icons instanceof String[]) {
                // With no pressed icons, the normal icon doubles as the pressed one; focused icons
                // are set only when supplied. Any non-empty pressed or focused array, and the key
                // array, must be at least as long as the icons.
                if (pressedIcons == null || pressedIcons.length == 0) {
                    bean.setPressedText((String)normalIcons[i]);
                } else {
                    bean.setPressedText((String)pressedIcons[i]);
                }
                if (focusedIcons != null && focusedIcons.length > 0) {
                    bean.setFocusedText((String)focusedIcons[i]);
                }
                bean.setNormalText((String)normalIcons[i]);
            } else if (icons instanceof Drawable[]){
                if (pressedIcons == null || pressedIcons.length == 0) {
                    bean.setPressedIcon((Drawable)normalIcons[i]);
                } else {
                    bean.setPressedIcon((Drawable)pressedIcons[i]);
                }
                if (focusedIcons != null && focusedIcons.length > 0) {
                    bean.setFocusedIcon((Drawable)focusedIcons[i]);
                }
                bean.setNormalIcon((Drawable)normalIcons[i]);
            } else {
                if (pressedIcons == null || pressedIcons.length == 0) {
                    bean.setPressedRes((Integer)normalIcons[i]);
                } else {
                    bean.setPressedRes((Integer)pressedIcons[i]);
                }
                if (focusedIcons != null && focusedIcons.length > 0) {
                    bean.setFocusedRes((Integer)focusedIcons[i]);
                }
                bean.setNormalRes((Integer)normalIcons[i]);
            }
            bean.setType(getDefaultType());
            bean.setKey(getKeys()[i]);
            bean.setCode(getKeys()[i]);
            bean.setSetName(name);
            itemsByKey.put(getKeys()[i], bean);
            beans[i] = bean;
        }

        setItems(Arrays.asList(beans));
        setDefaultIcon(getDefaultIcon());
        setDefaultType(getDefaultType());
    }

    public static String getPrefix(String key) {
        if (TextUtils.isEmpty(key) || key.indexOf("-") == -1) {
            return null;
        }
        // Returns the part before the first hyphen, so "a-b-c" gives "a"; keys without a hyphen
        // give null.
        return key.split("-")[0];
    }

    public static String getSuffix(String key) {
        // Needs exactly two parts: "a-b" gives "b". Both "a-b-c" and "a-" give null, the second
        // because split drops the trailing empty part.
        if (TextUtils.isEmpty(key) || key.indexOf("-") == -1 || key.split("-").length != 2) {
            return null;
        }
        return key.split("-")[1];
    }
}
