package app.payment;

public enum Priority {
  LOW,
  NORMAL,
  HIGH,
  IMMEDIATE;

  static <Y> int compare(PriorityItem p1, Y p2) {
    final Priority p =
        (p2 instanceof PriorityItem) ? ((PriorityItem) p2).getPriority() : NORMAL;
    // Higher priority sorts first: p1 HIGH against p2 LOW gives 0 - 2 = -2. A p2 that is not
    // PriorityItem counts as NORMAL.
    return p.ordinal() - p1.getPriority().ordinal();
  }
}
