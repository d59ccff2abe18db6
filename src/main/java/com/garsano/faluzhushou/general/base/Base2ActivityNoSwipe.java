package com.garsano.faluzhushou.general.base;

/**
 * Base of the screens that draw their own top (splash, home, captured page): the same helpers as
 * {@link BaseActivityNoSwipe}.
 */
public class Base2ActivityNoSwipe extends BaseActivityNoSwipe {
}
