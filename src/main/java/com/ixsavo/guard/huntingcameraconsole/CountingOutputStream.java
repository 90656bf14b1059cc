/*
 * Counts the bytes written to a file by the two array-writing methods. The count is added before
 * the write is passed on, so a write that throws has still been counted.
 */
package com.ixsavo.guard.huntingcameraconsole;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class CountingOutputStream extends FileOutputStream {

    /**
     * Running total of bytes from both write overloads, starting at 0. Single-byte write(int)
     * calls are not added.
     */
    int bytesWritten;

    public CountingOutputStream(String name) throws FileNotFoundException {
        super(name);
        bytesWritten=0;
    }

    public int getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public void write(byte buffer[]) throws IOException {
        bytesWritten+=buffer.length;
        super.write(buffer);
    }

    @Override
    public void write(byte buffer[], int begin, int length) throws IOException {
        // Only length is counted, not the size of the whole buffer. For example, write(buf, 4, 10)
        // adds 10 even when buf holds 100 bytes.
        bytesWritten+=length;
        super.write(buffer, begin, length);
    }
}
