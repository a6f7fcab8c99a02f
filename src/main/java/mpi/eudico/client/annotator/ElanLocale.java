package mpi.eudico.client.annotator;

import java.util.ResourceBundle;

/**
 * The texts of the user interface, read from the Messages properties resource.
 */
public class ElanLocale {
    private static ResourceBundle bundle = ResourceBundle.getBundle("mpi.eudico.client.annotator.resources.Messages");

    public static String getString(String key) {
        return bundle.getString(key);
    }
}
