/*
 * Holds a label and an integer amount, both set only by the constructor.
 */
package app.payment;

//value object
public final class CodeAmountPair {
    private String label;
    private int amount;
    
    public CodeAmountPair(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}
