/*
 * Holds five fixed label strings and converts between them and the codes A1, B1, C1, D1 and F1,
 * which map to indexes 1, 2, 0, 4 and 3.
 */
package app.payment;

public final class TransactionType {
  private static String[] types =
      {"\u6703\u54e1\u8f09\u5177",
          "\u624b\u6a5f\u689d\u78bc",
          "\u81ea\u7136\u4eba\u6191\u8b49",
          "\u4e09\u806f\u5f0f\u767c\u7968",
          "\u6350\u8d08\u767c\u7968"};

  /**
   * Returns the shared array itself, so writes to it change what the other methods see.
   */
  public static String[] getTypes() {
    return types;
  }

  public static String getType(int index) {
    // An index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
    return types[index];
  }

  public static String codeToType(String code) {
    // An unknown code gives an empty string, and a null code throws NullPointerException from
    // equals; typeToCode behaves the same way for types.
    String type = "";
    if (code.equals("A1")) {
      type = types[1];
    } else if (code.equals("C1")) {
      type = types[0];
    } else if (code.equals("B1")) {
      type = types[2];
    } else if (code.equals("F1")) {
      type = types[3];
    } else if (code.equals("D1")) {
      type = types[4];
    }

    return type;
  }

  public static String typeToCode(String type) {
    String code = "";
    if (type.equals(types[1])) {
      code = "A1";
    } else if (type.equals(types[2])) {
      code = "B1";
    } else if (type.equals(types[0])) {
      code = "C1";
    } else if (type.equals(types[4])) {
      code = "D1";
    } else if (type.equals(types[3])) {
      code = "F1";
    }

    return code;
  }
}
