/*
 * Holds requests in arrival order as a queue: getRequest peeks at the head or returns null when
 * empty, and removeRequest drops the head.
 */
import java.util.ArrayList;
import java.util.HashSet;

public class RequestTable {
    private final ArrayList<Request> requests;
    public RequestTable() {
        requests = new ArrayList<>();
    }

    public void addRequest(Request request) {
        requests.add(request);
    }

    public Request getRequest()  {
        if (requests.size() == 0) {
            return null;
        }
        return requests.get(0);
    }


    public void removeRequest() {
        // Throws on an empty table, so callers check getRequest first.
        requests.remove(0);
    }

    /**
     * For a B book, drops every B request of that person; for a C book, drops requests for that
     * title by anyone. Other types remove nothing.
     */
    public void removeType(String personId, String bookName) {
        String type = bookName.split("-")[0];
        if (type.equals("B")) {
            requests.removeIf(request -> request.getBookType().equals(type) && request.getPersonId().equals(personId));
        } else if (type.equals("C")) {
            requests.removeIf(request -> request.getBookName().equals(bookName));
        }
    }

    /**
     * Unlike removeType, only this person's requests are removed, for both B and C.
     */
    public void clearType(String personId, String bookName) {
        String type = bookName.split("-")[0];
        HashSet<Request> matches = new HashSet<>();
        if (type.equals("B")) {
            for (Request request : requests) {
                if (request.getPersonId().equals(personId) && request.getBookType().equals("B")) {
                    matches.add(request);
                }
            }
        } else if (type.equals("C")) {
            for (Request request : requests) {
                if (request.getPersonId().equals(personId) && request.getBookName().equals(bookName)) {
                    matches.add(request);
                }
            }
        }
        requests.removeIf(matches::contains);
    }
}
