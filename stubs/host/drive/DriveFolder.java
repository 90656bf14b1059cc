// Stand-in for Google Drive (what DriveSync copies the galleries to): a folder on the device per account.
package host.drive;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for Google Drive, the cloud store that DriveSync copies the galleries to. Each signed-in
 * account's Drive is a folder on the device, files/drive/&lt;account&gt;, holding one folder per
 * camera.
 */
public class DriveFolder {

    /** The Drive of the account. */
    public static File root(Context context, String account) {
        return new File(context.getFilesDir(), "drive" + File.separator + account);
    }

    /**
     * Stores the stream as folder/name in the account's Drive, unless a file of that name is there
     * already. Returns whether it was stored.
     */
    public static boolean upload(Context context, String account, String folder, String name, InputStream in)
            throws IOException {
        File dir = new File(root(context, account), folder);
        File file = new File(dir, name);
        // A name already present is never overwritten or added again, while Drive itself allows
        // several files of one name in a folder.
        if (file.exists())
            return false;
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return true;
    }
}
