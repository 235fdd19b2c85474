/*
 * Plain holder of mutable public fields for one GIF's parse state and its frames. It has no
 * methods, so callers read and write the fields directly. Until they are set, globalColorTable and
 * currentFrame are null, the counters are zero and frames is an empty list.
 */
package app.payment;

import java.util.ArrayList;
import java.util.List;

/**
 * 單個Gif圖片數據
 */
public final class GifHeader {

    /**
     * 全局顏色表
     */
    public int[] globalColorTable = null;

    /**
     * 解析狀態
     */
    public int status = 0;

    /**
     * 圖像幀的數量
     */
    public int frameCount = 0;

    /**
     * 循環次數
     */
    public int loopCount;

    /**
     * 背景顏色
     */
    public int bgColor;

    /**
     * 當前幀數
     */
    public int frameIndex;

    /**
     * 是否使用本地顏色表
     */
    public boolean hasLocalColorTable;

    /**
     * 當前幀
     */
    public GifFrame currentFrame;

    /**
     * 每一幀數據
     */
    public List<GifFrame> frames = new ArrayList<GifFrame>();

    /**
     * 寬
     */
    public int width;

    /**
     * 高
     */
    public int height;

    public int frameDelay;

    public int disposalMethod;
}
