/*
 * Creates the built-in emoticon sets and appends them to a caller's list. There is a 24-item men's
 * set, a 24-item women's set, a 12-item set kept behind a constant check, and four gift sets for
 * levels 2 to 5. Each set is an anonymous subclass whose getters return fixed arrays of key
 * strings and Integer drawable or mipmap ids, matched by index.
 */
package com.welretra.radella.im.expression;

import com.welretra.radella.im.R;
import com.welretra.radella.im.easeui.model.BigExpressionBean;

import java.util.List;

public class ExpressionSetFactory {

    /**
     * Appends the built-in sets in a fixed order: men's, then women's, then the ramadan set when
     * enabled, then the VIP gift sets. Each set builds its items in its constructor, so items
     * exist as soon as it is created here.
     */
    public  static void addExpressionSets(List<ExpressionSet> expressionSets) {
        // Keys "[(m1)]" to "[(m24)]" pair by index with man_1 to man_24. With pressed and focused
        // icons null, each item's pressed image is its normal one.
        ExpressionSet expressionSet_man = new ExpressionSet<Integer>() {

            @Override
            public String[] getKeys() {
                // The trailing comma adds no element. This array must stay at least as long as the
                // icon array, since buildItems reads it at every icon index.
                return new String[]{"[(m1)]", "[(m2)]", "[(m3)]", "[(m4)]", "[(m5)]", "[(m6)]", "[(m7)]", "[(m8)]", "[(m9)]",
                    "[(m10)]", "[(m11)]", "[(m12)]", "[(m13)]", "[(m14)]", "[(m15)]", "[(m16)]", "[(m17)]", "[(m18)]",
                    "[(m19)]", "[(m20)]", "[(m21)]", "[(m22)]", "[(m23)]", "[(m24)]",};
            }

            @Override
            public Integer[] getIcons() {
                return normalIcons();
            }

            public Integer[] normalIcons() {
                return new Integer[]{R.drawable.man_1,
                    R.drawable.man_2,
                    R.drawable.man_3,
                    R.drawable.man_4,
                    R.drawable.man_5,
                    R.drawable.man_6,
                    R.drawable.man_7,
                    R.drawable.man_8,
                    R.drawable.man_9,
                    R.drawable.man_10,
                    R.drawable.man_11,
                    R.drawable.man_12,
                    R.drawable.man_13,
                    R.drawable.man_14,
                    R.drawable.man_15,
                    R.drawable.man_16,
                    R.drawable.man_17,
                    R.drawable.man_18,
                    R.drawable.man_19,
                    R.drawable.man_20,
                    R.drawable.man_21,
                    R.drawable.man_22,
                    R.drawable.man_23,
                    R.drawable.man_24,
                };
            }

            @Override
            public Integer[] getPressedIcons() {
                return pressedIcons();
            }

            public Integer[] pressedIcons() {
                return null;
            }

            @Override
            public Integer[] getFocusedIcons() {
                return null;
            }

            @Override
            public Integer getDefaultIcon() {
                return defaultIcon();
            }

            // Becomes the set's default icon through setDefaultIcon; man_0 is not one of the
            // items.
            public Integer defaultIcon() {
                return R.drawable.man_0;
            }

            @Override
            public BigExpressionBean.ExpressionType getDefaultType() {
                // Every item in the set gets this type. Because getType falls back to it, it also
                // forms the start of the set's name.
                return BigExpressionBean.ExpressionType.BIG_EXPRESSION;
            }
        };

        // Same layout as the men's set, with keys "[(wm1)]" to "[(wm24)]", icons woman_1 to
        // woman_24, and woman_0 as the default icon.
        ExpressionSet expressionSet_woman = new ExpressionSet<Integer>() {

            @Override
            public String[] getKeys() {
                return new String[]{"[(wm1)]", "[(wm2)]", "[(wm3)]", "[(wm4)]", "[(wm5)]", "[(wm6)]", "[(wm7)]", "[(wm8)]", "[(wm9)]",
                    "[(wm10)]", "[(wm11)]", "[(wm12)]", "[(wm13)]", "[(wm14)]", "[(wm15)]", "[(wm16)]", "[(wm17)]", "[(wm18)]",
                    "[(wm19)]", "[(wm20)]", "[(wm21)]", "[(wm22)]", "[(wm23)]", "[(wm24)]",};
            }

            @Override
            public Integer[] getIcons() {
                return normalIcons();
            }

            public Integer[] normalIcons() {
                return new Integer[]{R.drawable.woman_1,
                    R.drawable.woman_2,
                    R.drawable.woman_3,
                    R.drawable.woman_4,
                    R.drawable.woman_5,
                    R.drawable.woman_6,
                    R.drawable.woman_7,
                    R.drawable.woman_8,
                    R.drawable.woman_9,
                    R.drawable.woman_10,
                    R.drawable.woman_11,
                    R.drawable.woman_12,
                    R.drawable.woman_13,
                    R.drawable.woman_14,
                    R.drawable.woman_15,
                    R.drawable.woman_16,
                    R.drawable.woman_17,
                    R.drawable.woman_18,
                    R.drawable.woman_19,
                    R.drawable.woman_20,
                    R.drawable.woman_21,
                    R.drawable.woman_22,
                    R.drawable.woman_23,
                    R.drawable.woman_24,
                };
            }

            @Override
            public Integer[] getPressedIcons() {
                return pressedIcons();
            }

            public Integer[] pressedIcons() {
                return null;
            }

            @Override
            public Integer[] getFocusedIcons() {
                return null;
            }

            @Override
            public Integer getDefaultIcon() {
                return defaultIcon();
            }

            public Integer defaultIcon() {
                return R.drawable.woman_0;
            }

            @Override
            public BigExpressionBean.ExpressionType getDefaultType() {
                return BigExpressionBean.ExpressionType.BIG_EXPRESSION;
            }
        };
        // This set is built even when it is not added, so its constructor still uses one number of
        // the shared name counter. With no set built before and the counter at 100, the men's set
        // ends in 101, the women's in 102, this one in 103, and the gift sets in 104 to 107.
        ExpressionSet expressionSet_ramadan = new ExpressionSet<Integer>() {

            @Override
            public String[] getKeys() {
                // Twelve keys, matched to ramadan_1 to ramadan_12, which are mipmap rather than
                // drawable resources.
                return new String[]{"[(zb1)]", "[(zb2)]", "[(zb3)]", "[(zb4)]", "[(zb5)]", "[(zb6)]", "[(zb7)]", "[(zb8)]", "[(zb9)]", "[(zb10)]", "[(zb11)]", "[(zb12)]",};
            }

            @Override
            public Integer[] getIcons() {
                return normalIcons();
            }

            public Integer[] normalIcons() {
                return new Integer[]{R.mipmap.ramadan_1,
                    R.mipmap.ramadan_2,
                    R.mipmap.ramadan_3,
                    R.mipmap.ramadan_4,
                    R.mipmap.ramadan_5,
                    R.mipmap.ramadan_6,
                    R.mipmap.ramadan_7,
                    R.mipmap.ramadan_8,
                    R.mipmap.ramadan_9,
                    R.mipmap.ramadan_10,
                    R.mipmap.ramadan_11,
                    R.mipmap.ramadan_12,
                };
            }

            @Override
            public Integer[] getPressedIcons() {
                return pressedIcons();
            }

            public Integer[] pressedIcons() {
                return null;
            }

            @Override
            public Integer[] getFocusedIcons() {
                return null;
            }

            @Override
            public Integer getDefaultIcon() {
                return defaultIcon();
            }

            public Integer defaultIcon() {
                return R.mipmap.ramadan;
            }

            @Override
            public BigExpressionBean.ExpressionType getDefaultType() {
                return BigExpressionBean.ExpressionType.BIG_EXPRESSION;
            }
        };
        expressionSets.add(expressionSet_man);
        expressionSets.add(expressionSet_woman);
        // build flavor check fixed at compile time; false here, so this set is not added
        if ("flavor-one".equals("flavor-two")) {
            expressionSets.add(expressionSet_ramadan);
        }
        // the VIP gift sets, levels 2 to 5 (VipLevelView shows each with its apply button)
        for (int level = 2; level <= 5; level++) {
            // Each call creates a new set, so the four levels get separate items and separate
            // names.
            expressionSets.add(giftSet(level));
        }
    }

    /** The gift set of a VIP level: a rose and a car (GiftExpressionSet names the first two). */
    private static GiftExpressionSet giftSet(final int level) {
        // The captured level drives both getGiftType and the keys, so level 3 yields the keys
        // "[(vip3_rose)]" and "[(vip3_car)]".
        return new GiftExpressionSet() {
            @Override
            public int getGiftType() {
                // Returned unchanged, so each set's gift type equals its level, from 2 to 5.
                return level;
            }

            @Override
            public String[] getKeys() {
                return new String[]{"[(vip" + level + "_rose)]", "[(vip" + level + "_car)]"};
            }

            @Override
            public Integer[] getIcons() {
                // Order matters: GiftExpressionSet marks index 0 as ROSE and index 1 as CAR, so
                // the rose icon must stay first. Every level shares these two drawables.
                return new Integer[]{R.drawable.im_ph_gift_rose, R.drawable.im_ph_gift_car};
            }

            @Override
            public Integer[] getPressedIcons() {
                return null;
            }

            @Override
            public Integer[] getFocusedIcons() {
                return null;
            }

            @Override
            public Integer getDefaultIcon() {
                // The rose drawable also serves as the set's default icon.
                return R.drawable.im_ph_gift_rose;
            }

            @Override
            public BigExpressionBean.ExpressionType getDefaultType() {
                return BigExpressionBean.ExpressionType.BIG_EXPRESSION;
            }
        };
    }
}
