/*
 * Moves books and requests between schools for one school's purchasing department. Books and
 * requests bound for another school are queued per destination in booksToSend and requestsToSend,
 * and sendBooksToOtherPurchasingDepartment delivers them into the other department's booksReceived
 * and requestsReceived and empties the queues. realizeRequest lends received books to the
 * requesting persons, arrange passes the rest to the arranging librarian, and purchase buys the
 * titles counted by the ordering librarian. All four maps are LinkedHashMaps, so schools are
 * visited in the order they were first added.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PurchasingDepartment {
    private final String schoolName;
    private final Map<String, ArrayList<Request>> requestsToSend;
    private final Map<String, ArrayList<Request>> requestsReceived;
    /**
     * School name to book name to number of copies.
     */
    private final Map<String, HashMap<String, Integer>> booksToSend;
    private final Map<String, HashMap<String, Integer>> booksReceived;
    /**
     * Read only when printing; update replaces it each day.
     */
    private int[] currentDate;

    public void update(int[] currentDate) {
        this.currentDate = currentDate;
    }

    public void addBooksToSend(String bookName, String schoolName) {
        if (!booksToSend.containsKey(schoolName)) {
            HashMap<String, Integer> tmp = new HashMap<>();
            tmp.put(bookName, 1);
            booksToSend.put(schoolName, tmp);
        } else {
            booksToSend.get(schoolName).merge(bookName, 1, Integer::sum);
        }
    }

    public void addRequestToSend(Request request) {
        if (!requestsToSend.containsKey(request.getSchoolName())) {
            requestsToSend.put(request.getSchoolName(), new ArrayList<>());
        }

        requestsToSend.get(request.getSchoolName()).add(request);
    }

    /**
     * The copy is counted under the school it came from. A return is labelled with this school's
     * prefix, since the book belongs here; any other type carries the sending school's prefix.
     */
    public void receiveBook(String bookName, String schoolName, String requestType) {
        if (!booksReceived.containsKey(schoolName)) {
            HashMap<String, Integer> tmp = new HashMap<>();
            tmp.put(bookName, 1);
            booksReceived.put(schoolName, tmp);
        } else {
            booksReceived.get(schoolName).merge(bookName, 1, Integer::sum);
        }

        if (requestType.equals("return")) {
            System.out.printf("%s %s got received by %s in %s%n", getDate(), this.schoolName + "-" + bookName,
                    this, this.schoolName);
        } else {
            System.out.printf("%s %s got received by %s in %s%n", getDate(), schoolName + "-" + bookName,
                    this, this.schoolName);
        }
    }

    public void receiveRequest(Request request, String schoolName) {
        requestsReceived.computeIfAbsent(schoolName, key -> new ArrayList<>());
        requestsReceived.get(schoolName).add(request);
    }

    public void sendBooksToOtherPurchasingDepartment(PurchasingDepartment other) {
        // A department never ships to itself.
        if (other.getSchoolName().equals(schoolName)) {
            return;
        }
        // Creating empty queues first keeps the get calls below from returning null for a school
        // with nothing queued.
        booksToSend.computeIfAbsent(other.getSchoolName(), key -> new HashMap<>());
        requestsToSend.computeIfAbsent(other.getSchoolName(), key -> new ArrayList<>());
        HashMap<String, Integer> queuedBooks = booksToSend.get(other.getSchoolName());
        for (Map.Entry<String, Integer> entry : queuedBooks.entrySet()) {
            for (int i = 0; i < entry.getValue(); i++) {
                other.receiveBook(entry.getKey(), this.schoolName, "borrow");
            }
        }
        for (Request request : requestsToSend.get(other.getSchoolName())) {
            other.receiveRequest(request, this.schoolName);
        }
        // Both queues are emptied after delivery so the same books and requests are not sent
        // again.
        requestsToSend.get(other.getSchoolName()).clear();
        booksToSend.get(other.getSchoolName()).clear();
    }

    /**
     * Prints one line per queued copy but leaves the queues untouched, so a later send still
     * delivers them.
     */
    public void transportOnlyForPrint(PurchasingDepartment other) {
        if (other.getSchoolName().equals(schoolName)) {
            return;
        }
        booksToSend.computeIfAbsent(other.getSchoolName(), key -> new HashMap<>());
        requestsToSend.computeIfAbsent(other.getSchoolName(), key -> new ArrayList<>());
        HashMap<String, Integer> queuedBooks = booksToSend.get(other.getSchoolName());
        for (Map.Entry<String, Integer> entry : queuedBooks.entrySet()) {
            for (int i = 0; i < entry.getValue(); i++) {
                System.out.printf("%s %s got transported by %s in %s%n", getDate(),
                        schoolName + "-" + entry.getKey(), this, this.schoolName);
            }
        }
    }

    public void realizeRequest(Library library) {
        // 将收到的外校请求借给本校学生，然后清空requestsReceived
        for (Map.Entry<String, ArrayList<Request>> entry : requestsReceived.entrySet()) {
            for (Request request : entry.getValue()) {
                library.addBookToPerson(request, entry.getKey());
                // Each loan takes one copy off the count for that school, so arrange later passes
                // on only the copies no request used. Example: 2 copies received and 1 lent leave
                // 1. An entry for that school must already exist in booksReceived.
                booksReceived.get(entry.getKey()).merge(request.getBookName(), -1, Integer::sum);
                System.out.printf("%s %s lent %s to %s%n", getDate(), this,
                        entry.getKey() + "-" + request.getBookName(), request.getPersonId());
                System.out.printf("%s %s borrowed %s from %s%n", getDate(), request.getPersonId(),
                        entry.getKey() + "-" + request.getBookName(), this);
            }
        }
        // Emptied so each received request is lent only once.
        requestsReceived.clear();
    }

    public void arrange(ArrangeLibrarian arrangeLibrarian) {
        for (Map.Entry<String, HashMap<String, Integer>> entry : booksReceived.entrySet()) {
            for (Map.Entry<String, Integer> bookEntry : entry.getValue().entrySet()) {
                for (int i = 0; i < bookEntry.getValue(); i++) {
                    arrangeLibrarian.takeInBook(bookEntry.getKey());
                }
            }
        }
        // Cleared after handing over so no copy is passed twice.
        booksReceived.clear();
    }

    public void purchase(OrderLibrarian orderLibrarian, ArrangeLibrarian arrangeLibrarian, Library library) {
        HashMap<String, Integer> purchaseLine = orderLibrarian.getPurchaseLine();
        for (Map.Entry<String, Integer> entry : purchaseLine.entrySet()) {
            System.out.printf("%s %s-%s got purchased by %s in %s%n", getDate(), schoolName, entry.getKey(),
                    this, this.schoolName);
            library.addAllowed(entry.getKey());
            // At least three copies are bought per title: 1 request gives 3 copies, 5 requests
            // give 5.
            for (int i = 0; i < Math.max(entry.getValue(), 3); i++) {
                arrangeLibrarian.takeInBook(entry.getKey());
            }
        }
        // Resetting the desk's counts stops the same titles from being bought again next round.
        orderLibrarian.clearPurchase();
    }

    public PurchasingDepartment(String schoolName, int[] currentDate) {
        this.requestsToSend = new LinkedHashMap<>();
        this.requestsReceived = new LinkedHashMap<>();
        this.booksToSend = new LinkedHashMap<>();
        this.booksReceived = new LinkedHashMap<>();
        this.schoolName = schoolName;
        // The date array is held, not copied, so changes the caller makes to it show in printed
        // dates until update replaces it.
        this.currentDate = currentDate;
    }

    public String getSchoolName() {
        return this.schoolName;
    }

    private String getDate() {
        return String.format("[%d-%02d-%02d]", this.currentDate[0], this.currentDate[1], this.currentDate[2]);
    }

    @Override
    public String toString() {
        return "purchasing department";
    }
}
