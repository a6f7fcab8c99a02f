package mpi.eudico.client.annotator;

import java.awt.Font;
import java.io.File;

/**
 * Constants shared by the viewers and the link index.
 */
public class Constants {
    /** the font of annotation values */
    public static final Font DEFAULTFONT = new Font("Dialog", Font.PLAIN, 12);

    /** the folder of the program's data, such as the link index, under the user's home */
    public static final String ELAN_DATA_DIR = System.getProperty("user.home") + File.separator
            + ".links-editor";
}
