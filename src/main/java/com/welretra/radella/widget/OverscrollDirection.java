package com.welretra.radella.widget;

/**
 * The axis along which an OverscrollContainer lets its child be pulled past its edge.
 */
public enum OverscrollDirection {
    Horizontal, Vertical
}
