/*
 * Provides the geometry for dragging the edges of a crop rectangle inside an outer rectangle. The
 * constructor fixes the size limits from a TransformState and records the offset from the touch
 * point to the grabbed anchor. Each adjust method takes a proposed position for one edge, snaps it
 * to the outer edge, clamps it to the size limits and, when a ratio is given, limits it by the
 * room the derived other dimension has. Only that one edge is written; the static helpers
 * re-derive or recentre edges to a ratio or shift a rect back inside bounds.
 */
package app.payment;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

final class CropBounds {
    /**
     * Anchor ids are plain int constants, and any value outside 1 to 9 falls to the constructor's
     * default case.
     */
    public static final class Anchor {
        public static final int TOP_LEFT = 1;
        public static final int TOP_RIGHT = 2;
        public static final int BOTTOM_LEFT = 3;
        public static final int BOTTOM_RIGHT = 4;
        public static final int LEFT = 5;
        public static final int TOP = 6;
        public static final int RIGHT = 7;
        public static final int BOTTOM = 8;
        public static final int CENTER = 9;

        private static final int[] VALUES = {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Anchor() {
        }
    }

    private static final Matrix IDENTITY = new Matrix();

    // offset from the touch focus to the dragged edge or corner
    final PointF offset = new PointF();
    /**
     * One of the Anchor ids; it chooses which edges the offset refers to.
     */
    final int anchor;
    /**
     * The size limits are the tighter of the state's scale bounds and its output bounds divided by
     * the current scale.
     */
    private final float minWidth;
    private final float minHeight;
    private final float maxWidth;
    private final float maxHeight;

    public CropBounds(int anchor, TransformState state, float focusX, float focusY) {
        this.anchor = anchor;
        // Example: minScaleX 50, minOutputWidth 200 and scaleX 2 give max(50, 100) = 100;
        // maxScaleX 1000 and maxOutputWidth 1600 give min(1000, 800) = 800.
        this.minWidth = Math.max(state.minScaleX, state.minOutputWidth / state.scaleX);
        this.minHeight = Math.max(state.minScaleY, state.minOutputHeight / state.scaleY);
        this.maxWidth = Math.min(state.maxScaleX, state.maxOutputWidth / state.scaleX);
        this.maxHeight = Math.min(state.maxScaleY, state.maxOutputHeight / state.scaleY);

        // Overwrites the shared state's contentBounds with the view bounds before measuring, so
        // the offsets are taken against the view bounds and the state changes as a side effect.
        state.contentBounds.set(state.viewBounds);

        RectF content = state.contentBounds;
        float focusOffsetX = 0, focusOffsetY = 0; //offset in focus
        // Each offset is edge minus focus, so focus plus offset gives the edge again: with
        // content.left 100 and focusX 110, TOP_LEFT stores offset.x = -10, and a later focus of
        // 150 gives 140. Side anchors set one axis only, and an unknown anchor leaves both axes at
        // zero.
        switch (anchor) {
            case Anchor.TOP_LEFT:
                focusOffsetX = content.left - focusX;
                focusOffsetY = content.top - focusY;
                break;
            case Anchor.TOP_RIGHT:
                focusOffsetX = content.right - focusX;
                focusOffsetY = content.top - focusY;
                break;
            case Anchor.BOTTOM_LEFT:
                focusOffsetX = content.left - focusX;
                focusOffsetY = content.bottom - focusY;
                break;
            case Anchor.BOTTOM_RIGHT:
                focusOffsetX = content.right - focusX;
                focusOffsetY = content.bottom - focusY;
                break;
            case Anchor.LEFT:
                focusOffsetX = content.left - focusX;
                break;
            case Anchor.TOP:
                focusOffsetY = content.top - focusY;
                break;
            case Anchor.RIGHT:
                focusOffsetX = content.right - focusX;
                break;
            case Anchor.BOTTOM:
                focusOffsetY = content.bottom - focusY;
                break;
            case Anchor.CENTER:
                focusOffsetX = content.centerX() - focusX;
                focusOffsetY = content.centerY() - focusY;
                break;
            default:
                break;
        }

        this.offset.x = focusOffsetX;
        this.offset.y = focusOffsetY;
    }
    /**
     * Moves rect without resizing it, so any edge that is outside outer or within aspect of it
     * lands exactly on outer's edge; here aspect acts as a snapping distance. Example: outer.left
     * 0, aspect 5 and rect.left 3 shift the rect 3 to the left. Right and bottom are checked last,
     * so a rect wider or taller than outer ends up aligned to outer's right or bottom.
     */
    static void clampInside(RectF rect, RectF outer, float aspect) {
        if (rect.left < outer.left + aspect) {
            rect.offset(outer.left - rect.left, 0);
        }
        if (rect.top < outer.top + aspect) {
            rect.offset(0, outer.top - rect.top);
        }
        if (rect.right > outer.right - aspect) {
            rect.offset(outer.right - rect.right, 0);
        }
        if (rect.bottom > outer.bottom - aspect) {
            rect.offset(0, outer.bottom - rect.bottom);
        }
    }

    /**
     * Proposes a new left edge while rect.right is held. hor is width over height and aspect is a
     * snapping distance. Top and bottom are not changed here.
     */
    final void adjustLeft(RectF rect, float left, RectF outer, float aspect, float hor, boolean topFixed, boolean bottomFixed) {
        // damp the drag beyond the view edge
        if (left < 0) {
            // Example: left -21 becomes -20 and offset.x grows by about 18.2; with outer.left 0,
            // the next step adds another 10.
            left = (left / 1.05f);
            offset.x -= (left / 1.1f);
        }
        if (left < outer.left) {
            offset.x -= (left - outer.left) / 2;
        }

        // Also fires when left lies past outer.left, because the difference is then negative, so
        // left never ends outside outer at this point.
        if (left - outer.left < aspect) {
            left = outer.left;
        }
        float width = rect.right - left;
        if (width < minWidth) {
            width = minWidth;
            left = rect.right - minWidth;
        }
        if (width > maxWidth) {
            width = maxWidth;
            left = rect.right - maxWidth;
        }
        // Snapped again because the width clamp can move left back near or past outer.left; this
        // snap takes precedence over maxWidth.
        if (left - outer.left < aspect) {
            left = outer.left;
            width = rect.right - left;
        }
        // With a ratio, the height that follows from this width must also fit. Example: hor 2,
        // minHeight 50, rect.right 300 and width 80 give height 40, so left moves to
        // max(outer.left, 200), which gives width 100 and height 50.
        if (hor > 0) {
            float height = width / hor;
            if (height < minHeight) {
                left = Math.max(outer.left, rect.right - (minHeight * hor));
                width = rect.right - left;
                height = width / hor;
            }
            if (height > maxHeight) {
                left = Math.max(outer.left, rect.right - (maxHeight * hor));
                width = rect.right - left;
                height = width / hor;
            }
            // With both flags set, the height may use all of outer's height, so the width is
            // limited to outer.height() * hor.
            if (topFixed && bottomFixed) {
                left = Math.max(left, Math.max(outer.left, rect.right - (outer.height() * hor)));
            } else {
                // topFixed checks the height as growing up from rect.bottom, and bottomFixed
                // checks it as growing down from rect.top. The first flag has this upward meaning
                // in adjustRight too, where the parameters are named in the other order.
                if (topFixed && rect.bottom - height < outer.top) {
                    left = Math.max(outer.left, rect.right - ((rect.bottom - outer.top) * hor));
                    width = rect.right - left;
                    height = width / hor;
                }

                if (bottomFixed && rect.top + height > outer.bottom) {
                    left = Math.max(left, Math.max(outer.left, rect.right - ((outer.bottom - rect.top) * hor)));
                }
            }
        }
        rect.left = left;

    }

    /**
     * Mirror of adjustLeft for the right edge, with rect.left held. width is the view width used
     * for the overshoot step, and only rect.right is written.
     */
    final void adjustRight(RectF rect, float right, RectF outQuad, int width, float aspect, float hor, boolean bottomFixed, boolean topFixed) {
        // damp the drag beyond the view edge
        if (right > width) {
            // Example: width 1000 and right 1021 give right 1020, and offset.x then drops by about
            // 18.2, computed from the reduced value.
            right = (width + (right - width) / 1.05f);
            offset.x -= ((right - width) / 1.1f);
        }

        if (right > outQuad.right) {
            offset.x -= (right - outQuad.right) / 2;
        }

        if (outQuad.right - right < aspect) {
            right = outQuad.right;
        }

        float widthInc = right - rect.left;
        if (widthInc < minWidth) {
            widthInc = minWidth;
            right = rect.left + widthInc;
        }
        if (widthInc > maxWidth) {
            widthInc = maxWidth;
            right = rect.left + widthInc;
        }

        // Re-snapped after the width clamp; the snap wins over maxWidth.
        if (outQuad.right - right < aspect) {
            right = outQuad.right;
            widthInc = right - rect.left;
        }
        if (hor > 0) {
            float heightInc = widthInc / hor;
            if (heightInc < minHeight) {
                right = Math.min(outQuad.right, rect.left + (minHeight * hor));
                widthInc = right - rect.left;
                heightInc = widthInc / hor;
            }

            if (heightInc > maxHeight) {
                right = Math.min(outQuad.right, rect.left + (maxHeight * hor));
                widthInc = right - rect.left;
                heightInc = widthInc / hor;
            }
            // With both flags set, the height is bounded by outQuad.height(), so the width is
            // bounded by outQuad.height() * hor.
            if (bottomFixed && topFixed) {
                right = Math.min(right, Math.min(outQuad.right, rect.left + (outQuad.height() * hor)));
            } else {
                // Here bottomFixed checks upward growth from rect.bottom, matching adjustLeft's
                // first flag, and topFixed checks downward growth from rect.top.
                if (bottomFixed && rect.bottom - heightInc < outQuad.top) {
                    right = Math.min(outQuad.right, rect.left + ((rect.bottom - outQuad.top) * hor));
                    widthInc = right - rect.left;
                    heightInc = widthInc / hor;
                }

                if (topFixed && rect.top + heightInc > outQuad.bottom) {
                    right = Math.min(right, Math.min(outQuad.right, rect.left + ((outQuad.bottom - rect.top) * hor)));
                }
            }

        }

        rect.right = right;
    }

    /**
     * Vertical counterpart of adjustLeft. It proposes a top edge while rect.bottom is held,
     * derives width = height * hor, and writes only rect.top.
     */
    final void adjustTop(RectF rect, float top, RectF outQuad, float aspect, float hor, boolean leftFixed, boolean rightFixed) {
        // damp the drag beyond the view edge
        if (top < 0) {
            top = (top / 1.05f);
            offset.y -= (top / 1.1f);
        }
        if (top < outQuad.top) {
            offset.y -= (top - outQuad.top) / 2;
        }

        if (top - outQuad.top < aspect) {
            top = outQuad.top;
        }
        float height = rect.bottom - top;
        if (height < minHeight) {
            height = minHeight;
            top = rect.bottom - minHeight;
        }
        if (height > maxHeight) {
            height = maxHeight;
            top = rect.bottom - maxHeight;
        }
        if (top - outQuad.top < aspect) {
            top = outQuad.top;
            height = rect.bottom - top;
        }
        // Example: hor 2, minWidth 100, rect.bottom 300 and height 40 give width 80, so top moves
        // to max(outQuad.top, 250), which restores width 100.
        if (hor > 0) {
            float width = height * hor;
            if (width < minWidth) {
                top = Math.max(outQuad.top, rect.bottom - (minWidth / hor));
                height = rect.bottom - top;
                width = height * hor;
            }
            if (width > maxWidth) {
                top = Math.max(outQuad.top, rect.bottom - (maxWidth / hor));
                height = rect.bottom - top;
                width = height * hor;
            }

            if (leftFixed && rightFixed) {
                top = Math.max(top, Math.max(outQuad.top, rect.bottom - (outQuad.width() / hor)));
            } else {
                // leftFixed checks the width as growing left from rect.right, and rightFixed
                // checks it as growing right from rect.left; the flags mean the same in
                // adjustBottom.
                if (leftFixed && rect.right - width < outQuad.left) {
                    top = Math.max(outQuad.top, rect.bottom - ((rect.right - outQuad.left) / hor));
                    height = rect.bottom - top;
                    width = height * hor;
                }

                if (rightFixed && rect.left + width > outQuad.right) {
                    top = Math.max(top, Math.max(outQuad.top, rect.bottom - ((outQuad.right - rect.left) / hor)));
                }
            }

        }

        rect.top = top;

    }

    /**
     * Vertical counterpart of adjustRight. It proposes a bottom edge while rect.top is held,
     * checks it against the view height, and writes only rect.bottom.
     */
    final void adjustBottom(RectF rect, float bottom, RectF outQuad, int height, float aspect, float hor, boolean leftFixed, boolean rightFixed) {
        // damp the drag beyond the view edge
        if (bottom > height) {
            // Example: height 800 and bottom 821 give 820, and offset.y drops by about 18.2.
            bottom = (height + (bottom - height) / 1.05f);
            offset.y -= ((bottom - height) / 1.1f);
        }

        if (bottom > outQuad.bottom) {
            offset.y -= (bottom - outQuad.bottom) / 2;
        }

        if (outQuad.bottom - bottom < aspect) {
            bottom = outQuad.bottom;
        }
        float heightInc = bottom - rect.top;
        if (heightInc < minHeight) {
            heightInc = minHeight;
            bottom = rect.top + heightInc;
        }
        if (heightInc > maxHeight) {
            heightInc = maxHeight;
            bottom = rect.top + heightInc;
        }

        // Re-snapped after the height clamp; the snap takes precedence over maxHeight.
        if (outQuad.bottom - bottom < aspect) {
            bottom = outQuad.bottom;
            heightInc = bottom - rect.top;
        }
        if (hor > 0) {
            float widthInc = heightInc * hor;
            if (widthInc < minWidth) {
                bottom = Math.min(outQuad.bottom, rect.top + (minWidth / hor));
                heightInc = bottom - rect.top;
                widthInc = heightInc * hor;
            }

            if (widthInc > maxWidth) {
                bottom = Math.min(outQuad.bottom, rect.top + (maxWidth / hor));
                heightInc = bottom - rect.top;
                widthInc = heightInc * hor;
            }
            // With both flags set, the width is bounded by outQuad.width(), so the height is
            // bounded by outQuad.width() / hor.
            if (leftFixed && rightFixed) {
                bottom = Math.min(bottom, Math.min(outQuad.bottom, rect.top + (outQuad.width() / hor)));
            } else {
                if (leftFixed && rect.right - widthInc < outQuad.left) {
                    bottom = Math.min(outQuad.bottom, rect.top + ((rect.right - outQuad.left) / hor));
                    heightInc = bottom - rect.top;
                    widthInc = heightInc * hor;
                }

                if (rightFixed && rect.left + widthInc > outQuad.right) {
                    bottom = Math.min(bottom, Math.min(outQuad.bottom, rect.top + ((outQuad.right - rect.left) / hor)));
                }
            }

        }

        rect.bottom = bottom;
    }
    /**
     * Recomputes left from right and height so that width over height equals the ratio: right 300,
     * height 50 and ratio 2 give left 200. fixTop, fixRight and fixBottom do the same for their
     * own edge, holding the opposite one.
     */
    static void fixLeft(RectF rect, float widthOverHeight) {
        rect.left = rect.right - (widthOverHeight * rect.height());
    }

    static void fixTop(RectF rect, float widthOverHeight) {
        rect.top = rect.bottom - (rect.width() / widthOverHeight);
    }

    static void fixRight(RectF rect, float widthOverHeight) {
        rect.right = rect.left + (widthOverHeight * rect.height());
    }

    static void fixBottom(RectF rect, float widthOverHeight) {
        rect.bottom = rect.top + (rect.width() / widthOverHeight);
    }

    /**
     * Sets the width to height * aspect by insetting both sides equally, keeping the centre, and
     * then shifts the rect sideways back inside outer. Example: width 300, height 100 and aspect 2
     * give inset 50 and width 200; a negative inset widens the rect. Here aspect is a ratio,
     * unlike in clampInside.
     */
    static void fitWidthToAspect(RectF rect, RectF outer, float aspect) {
        float inset = (rect.width() - rect.height() * aspect) / 2;
        rect.inset(inset, 0);
        if (rect.left < outer.left) {
            rect.offset(outer.left - rect.left, 0);
        }
        if (rect.right > outer.right) {
            rect.offset(outer.right - rect.right, 0);
        }
    }

    static void fitHeightToAspect(RectF rect, RectF outer, float aspect) {
        float inset = (rect.height() - rect.width() / aspect) / 2;
        rect.inset(0, inset);
        if (rect.top < outer.top) {
            rect.offset(0, outer.top - rect.top);
        }
        if (rect.bottom > outer.bottom) {
            rect.offset(0, outer.bottom - rect.bottom);
        }
    }
    /**
     * Returns the horizontal change per unit of vertical change; equal y values divide by zero and
     * give an infinite or NaN float.
     */
    static float slope(float x1, float y1, float x2, float y2) {
        return (x2 - x1) / (y2 - y1);
    }

}
