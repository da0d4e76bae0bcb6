// Stand-in for ftp4j's FTPClient (ftp4j is not served by a registry): only the members Home calls,
// written from those calls. The FTP work is handed on to Apache commons-net, in passive mode.
package it.sauronsoftware.ftp4j;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FTPClient {
    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
    /**
     * Starts as binary, unlike ftp4j, whose default type is TYPE_AUTO.
     */
    private int type = TYPE_BINARY;

    public void setType(int type) {
        this.type = type;
    }

    public void connect(String host) throws IOException {
        client.connect(host);
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
    }

    public void login(String username, String password) throws IOException {
        check(client.login(username, password));
        client.enterLocalPassiveMode();
        // The type is applied only here at login, so a later setType has no effect in this stub,
        // and any type but binary means ASCII; ftp4j applies the type at each transfer.
        check(client.setFileType(type == TYPE_BINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE));
    }

    public void changeDirectory(String path) throws IOException {
        check(client.changeWorkingDirectory(path));
    }

    public void createDirectory(String path) throws IOException {
        check(client.makeDirectory(path));
    }

    /**
     * Stores the file under its own name in the current directory, telling the listener of each
     * block sent.
     */
    public void upload(File file, FTPDataTransferListener listener) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = client.storeFileStream(file.getName());
            if (out == null) {
                listener.failed();
                throw new IOException(client.getReplyString());
            }
            listener.started();
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    listener.transferred(length);
                }
            } catch (IOException e) {
                listener.aborted();
                throw e;
            } finally {
                out.close();
            }
            if (!client.completePendingCommand()) {
                listener.failed();
                throw new IOException(client.getReplyString());
            }
            listener.completed();
        } finally {
            in.close();
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException {
        if (sendQuitCommand && client.isConnected()) {
            client.logout();
        }
        client.disconnect();
    }

    private void check(boolean ok) throws IOException {
        if (!ok) {
            throw new IOException(client.getReplyString());
        }
    }
}
