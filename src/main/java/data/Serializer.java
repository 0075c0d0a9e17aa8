/*
 * Both directions wrap stream and class errors in IllegalArgumentException, so callers deal with
 * one unchecked exception type.
 */
package data;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns a Serializable object (the favourites and zoom maps) into a string that fits in
 * SharedPreferences, and back: Java serialization in Base64.
 */
public class Serializer {
    public String serialize(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        // NO_WRAP keeps the text on one line. The DEFAULT decoding below accepts it, and wrapped
        // text as well.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public Object deserialize(String text) {
        // The caller casts the returned Object, for example to HashMap<String, String> for the
        // favourites. Text that is not Base64 makes Base64.decode itself throw
        // IllegalArgumentException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
