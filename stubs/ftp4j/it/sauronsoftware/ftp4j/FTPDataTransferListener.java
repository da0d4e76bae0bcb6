// Stand-in for ftp4j's FTPDataTransferListener (ftp4j is not served by a registry): the callbacks
// Home's upload passes to FTPClient.upload, written from that caller.
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
    void started();

    void transferred(int length);

    void completed();

    void aborted();

    void failed();
}
