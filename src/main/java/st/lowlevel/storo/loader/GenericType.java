/*
 * Builds, at runtime, the reflective parameterized type ExpirableValue<type> for any given Type,
 * so String.class yields ExpirableValue<String>; the owner is null because ExpirableValue is top
 * level.
 */
package st.lowlevel.storo.loader;

import android.support.annotation.NonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GenericType implements ParameterizedType {

    private Type type;

    public GenericType(@NonNull Type type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return ExpirableValue.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
