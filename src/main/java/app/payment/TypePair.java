package app.payment;

/**
 * A source class and a target class, used as a registry key. The fields are mutable so that one
 * instance can be reused for lookups.
 */
public final class TypePair {
    public Class<?> sourceClass;
    public Class<?> targetClass;

    public TypePair() {
    }

    public TypePair(Class<?> sourceClass, Class<?> targetClass) {
        this.sourceClass = sourceClass;
        this.targetClass = targetClass;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TypePair)) {
            return false;
        }
        TypePair other = (TypePair) o;
        return sourceClass == other.sourceClass && targetClass == other.targetClass;
    }

    @Override
    public int hashCode() {
        int result = sourceClass != null ? sourceClass.hashCode() : 0;
        return 31 * result + (targetClass != null ? targetClass.hashCode() : 0);
    }
}
