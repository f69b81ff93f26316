/*
 * Checks that TypeToken reads the type argument of an anonymous subclass, is equal to and hashes
 * like a token built by of from the same Type, and prints the type's name. It also rejects a
 * subclass with no type argument and a null Type.
 */
package app.typetoken;

import org.junit.Test;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

public class TypeTokenTest {
    @Test
    public void anAnonymousSubclassCapturesItsTypeArgument() {
        TypeToken<List<String>> token = new TypeToken<List<String>>() { };
        assertEquals(List.class, token.getRawType());
        assertEquals(String.class, ((ParameterizedType) token.getType()).getActualTypeArguments()[0]);
        assertEquals("java.util.List<java.lang.String>", token.toString());
        assertEquals(TypeToken.of(token.getType()), token);
        assertEquals(TypeToken.of(token.getType()).hashCode(), token.hashCode());
        assertNotEquals(new TypeToken<List<Integer>>() { }, token);
    }

    @Test
    public void ofAClassGivesThatClassAndAMissingArgumentFails() {
        assertEquals(String.class, TypeToken.of(String.class).getRawType());
        assertEquals("java.lang.String", TypeToken.of(String.class).toString());
        // A raw anonymous subclass gives no type argument to read, so construction is expected to
        // throw.
        assertThrows(RuntimeException.class, () -> new TypeToken() { });
        assertThrows(NullPointerException.class, () -> TypeToken.of((java.lang.reflect.Type) null));
    }
}
