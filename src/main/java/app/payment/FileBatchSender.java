package app.payment;

import java.io.File;
import java.util.List;

/**
 * 檔案批次傳送器。
 */
public interface FileBatchSender {

    /**
     * 傳送檔案。
     * @param files 要傳送的檔案
     * @return 傳送結果，成功與否
     */
    boolean send(List<File> files);

}
