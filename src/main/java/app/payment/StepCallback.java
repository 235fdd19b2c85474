/*
 * Callbacks for setting a numbered step, mode and state.
 */
package app.payment;

/**
 * 執行 "步驟"管理橫幅切換的呼叫操作
 * 
 */
public interface StepCallback extends ViewPagerController {

    public void setStep(int i);

    public void setMode(int i);

    public void setState(int i);
}
