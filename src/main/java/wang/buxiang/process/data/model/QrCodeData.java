package wang.buxiang.process.data.model;

/**
 * What a process QR code holds (Gson target of a scanned code).
 */
public class QrCodeData {
    /**
     * Field names must match the keys in the scanned JSON, as Gson maps by name.
     */
    String title;
    String process;
    String author;
}
