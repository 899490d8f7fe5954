/*
 * Request tagged "addSupport" that carries an id and an add flag.
 */
package wang.buxiang.process.http.request;

public class AddSupport extends BaseRequest {

    long id;
    boolean add;

    /**
     * The no-argument form leaves id at 0 and add at false.
     */
    public AddSupport() {
        super("addSupport");
    }

    public AddSupport(long id, boolean add) {
        super("addSupport");
        this.id = id;
        this.add = add;
    }
}
