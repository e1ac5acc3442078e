/*
 * Converts objects to and from byte arrays using Java object streams held in memory. Both methods
 * log any failure and return null instead of throwing. For deserialize, a null result can mean
 * either a failure or null input. Each stream is closed in a finally block, with its own guard.
 */
package ru.pelraro.utils.serialization;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logCategory = "IO", logTag = "SerializationUtils")
public class SerializationUtils {
    private static final Log log = Log.getLog(SerializationUtils.class);


    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> T castUnchecked(Object o) {
        return (T) o;
    }

    @Nullable
    public static byte[] serialize(Object obj) {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(bos);
            out.writeObject(obj);
            // ObjectOutputStream buffers block data, so without this flush toByteArray could miss
            // trailing bytes.
            out.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            log.e(e.getMessage(), e);
        } finally {
            try {
                // out is still null when the ObjectOutputStream constructor threw while writing
                // the stream header.
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                log.e(ex.getMessage(), ex);
            }
            try {
                bos.close();
            } catch (IOException ex) {
                log.e(ex.getMessage(), ex);
            }
        }
        // Reached only after an IOException has been logged.
        return null;
    }

    @Nullable
    public static <T> T deserialize(@Nullable byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInput in = null;
        try {
            in = new ObjectInputStream(bis);
            return castUnchecked(in.readObject());
        } catch (ClassNotFoundException  | IOException e) {
            log.e(e.getMessage(), e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                log.e(ex.getMessage(), ex);
            }
            try {
                bis.close();
            } catch (IOException ex) {
                log.e(ex.getMessage(), ex);
            }
        }
        return null;
    }
}
