/*
 * Captures a generic type at runtime, either from the type argument that an anonymous subclass
 * supplies (for example new TypeToken<List<String>>() {}) or from a Type passed to of(). Both
 * constructors canonicalize the type with Gson's internal helpers, derive its raw class and
 * compute the hash once, so every field is final afterwards. Equality compares canonical types,
 * not raw classes, so List<String> and List<Integer> tokens differ even though both raw types are
 * List.
 */
package app.typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// Holds a generic type together with its raw class, so generic type information can be passed around at runtime.
public class TypeToken<T> {

    final Type type;
    final Class<? super T> rawType;
    /**
     * Computed once from the final type field, so hashCode() never recomputes it; it matches
     * equals because both rely on the canonical type.
     */
    final int cachedHash;

    protected TypeToken() {
        // getClass() is the concrete subclass here, and its generic superclass is where the T
        // written at the creation site is recorded.
        this.type = getSuperclassTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        this.cachedHash = type.hashCode();
    }

    TypeToken(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        // Canonicalizing lets tokens built from different Type implementations of the same type
        // compare equal and share a hash.
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.cachedHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<>(type);
    }

    public static TypeToken<?> of(Type type) {
        return new TypeToken<>(type);
    }

    /**
     * Only the first type argument of the direct superclass is read; a subclass that extends
     * TypeToken without a type argument has a plain Class as its generic superclass and fails with
     * "Missing type parameter."
     */
    static Type getSuperclassTypeArgument(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType)superclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof TypeToken<?> &&
                $Gson$Types.equals(this.type, ((TypeToken<?>)obj).type);
    }

    @Override
    public final int hashCode() {
        return cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
