/*
 * Runs one school's ordering desk. Ordinary borrow requests and purchase requests wait in their
 * own lists and together in requests, copies handed to the desk wait in books, and purchaseLine
 * counts how many different persons asked for each title. realizeOrder serves waiting requests
 * from books, and putOutBooksToBookShelf then hands every leftover copy to the library. Purchase
 * counts are read through getPurchaseLine and reset by clearPurchase. update must run at each new
 * day so the per-day limits in addNormalRequest start afresh.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OrderLibrarian {
    private final String schoolName;
    private int[] currentDate;
    private final ArrayList<Request> requestsNormal;
    /**
     * Both kinds of request in arrival order; realizeOrder walks this list, so earlier requests
     * are served first.
     */
    private final ArrayList<Request> requests;
    private final ArrayList<Request> requestsToPurchase;
    /**
     * Copies on hand by book name; a count can drop to zero without the key being removed, so
     * judgeRequest checks both presence and value.
     */
    private final HashMap<String, Integer> books;
    /**
     * Requests accepted since the last update, used only for the per-day checks.
     */
    private final ArrayList<Request> todayRequests;
    /**
     * Titles each person has already asked to purchase since the last clearPurchase, used to drop
     * repeats.
     */
    private final HashMap<String, HashSet<String>> personRequests;
    private final HashMap<String, Integer> purchaseLine;

    public OrderLibrarian(String schoolName, int[] currentDate) {
        this.requestsNormal = new ArrayList<>();
        this.requests = new ArrayList<>();
        this.requestsToPurchase = new ArrayList<>();
        this.books = new HashMap<>();
        this.todayRequests = new ArrayList<>();
        this.schoolName = schoolName;
        this.personRequests = new HashMap<>();
        this.purchaseLine = new HashMap<>();
        this.currentDate = currentDate;
    }

    /**
     * Rejects the request when the person already has three requests accepted today, already asked
     * today for the same book, or has an unserved ordinary request for that book. Example: with
     * three of the person's requests in todayRequests, the loop reaches count 3 and returns false
     * before comparing names; on a first or second match only the book names are compared. An
     * accepted request is added to all three lists.
     */
    public boolean addNormalRequest(Request request) {
        int count = 0;
        for (Request accepted : todayRequests) {
            if (accepted.getPersonId().equals(request.getPersonId())) {
                count += 1;
                if (count == 3) {
                    return false;
                } else if (accepted.getBookName().equals(request.getBookName())) {
                    return false;
                }
            }
        }
        for (Request pending : requestsNormal) {
            if (pending.getBookName().equals(request.getBookName())
                    && request.getPersonId().equals(pending.getPersonId())) {
                return false;
            }
        }
        requestsNormal.add(request);
        requests.add(request);
        todayRequests.add(request);
        return true;
    }

    public void realizeOrder(Library library, int[] date) {
        // 遍历订书人列表，尝试把书送出
        // 遍历所有request，如果有能执行的把书借出，request从normal，requests中去掉
        // 遍历并集，从requests，toPurchase中去掉
        HashSet<Request> finished = new HashSet<>();
        // finished gets every served request plus retired ordinary ones, retiredPurchases the
        // retired purchase ones; removal waits until after the loop so requests is not changed
        // while it is iterated.
        HashSet<Request> retiredPurchases = new HashSet<>();
        for (Request request : requests) {
            if (judgeRequest(request, library)) {
                // A request can be retired by clearTypeRequest while it is still ahead in this
                // loop, and judgeRequest may pass it anyway, so this check stops it from being
                // served twice.
                if (finished.contains(request) || retiredPurchases.contains(request)) {
                    continue;
                }
                finished.add(request);
                library.addBookToPerson(request, schoolName);
                // books.get cannot be null here because judgeRequest only passes when the name is
                // in books with a positive count.
                books.put(request.getBookName(), books.get(request.getBookName()) - 1);

                if (!request.getBookType().equals("A")) {
                    System.out.printf("%s %s lent %s to %s%n", getDate(date), this,
                            schoolName + "-" + request.getBookName(), request.getPersonId());
                    System.out.printf("%s %s borrowed %s from %s%n", getDate(date), request.getPersonId(),
                            schoolName + "-" + request.getBookName(), this);
                }

                // Serving one request retires the person's other requests it makes redundant:
                // every other B request when the book is B, or requests for the same title when it
                // is C.
                clearTypeRequest(request.getPersonId(), request.getBookName(), finished, retiredPurchases);
            }
        }
        requestsNormal.removeIf(finished::contains);
        requestsToPurchase.removeIf(retiredPurchases::contains);
        requests.removeIf(finished::contains);
        requests.removeIf(retiredPurchases::contains);
    }

    public void takeInBook(String bookName) {
        // merge starts a new title at 1 and adds 1 to an existing count.
        books.merge(bookName, 1, Integer::sum);
    }

    /**
     * Every copy still counted, including copies left after realizeOrder, is handed over with one
     * call per copy; clearing afterwards leaves the desk empty.
     */
    public void putOutBooksToBookShelf(Library library) {
        for (Map.Entry<String, Integer> entry : books.entrySet()) {
            for (int i = 0; i < entry.getValue(); i++) {
                library.addBooksToBookShelf(entry.getKey());
            }
        }
        books.clear();
    }

    private boolean judgeRequest(Request request, Library library) {
        String name = request.getBookName();
        String personId = request.getPersonId();
        String type = request.getBookType();
        if (!books.containsKey(name) || books.get(name) <= 0) {
            return false;
        }
        if (type.equals("B")) {
            // A B request passes only when the library reports that the person holds no B book; C
            // passes on stock alone, and any other type fails.
            return library.bookTypeNum(personId, type) == 0;
        } else if (type.equals("C")) {
            return true;
        }
        return false;
    }

    public void update(int[] currentDate) {
        this.currentDate = currentDate;
        // Clearing resets the daily count and the same-book check in addNormalRequest.
        todayRequests.clear();
    }

    @Override
    public String toString() {
        return "ordering librarian";
    }

    private String getDate(int[] date) {
        return String.format("[%d-%02d-%02d]", date[0], date[1], date[2]);
    }

    public void clearPerson(String personId) {
        // Only the person's ordinary B requests are dropped; C requests and purchase requests
        // stay.
        requestsNormal.removeIf(request -> request.getPersonId().equals(personId) && request.getBookType().equals("B"));
    }

    /**
     * A repeat of the same person and book since the last clearPurchase is ignored, so
     * purchaseLine counts distinct persons. Example: two persons asking for one title give 2; the
     * same person asking twice gives 1.
     */
    public void addPurchaseRequest(Request request) {
        if (!personRequests.containsKey(request.getPersonId())) {
            personRequests.put(request.getPersonId(), new HashSet<>());
        }
        if (personRequests.get(request.getPersonId()).contains(request.getBookName())) {
            return;
        }
        personRequests.get(request.getPersonId()).add(request.getBookName());
        if (!purchaseLine.containsKey(request.getBookName())) {
            purchaseLine.put(request.getBookName(), 1);
        } else {
            purchaseLine.put(request.getBookName(), purchaseLine.get(request.getBookName()) + 1);
        }
        requestsToPurchase.add(request);
        requests.add(request);
    }

    public void clearTypeRequest(String personId, String bookName, HashSet<Request> finished,
            HashSet<Request> retiredPurchases) {
        // The type is the part of the name before the first hyphen.
        String type = bookName.split("-")[0];
        if (type.equals("B")) {
            for (Request request : requests) {
                if (request.getPersonId().equals(personId) && request.getBookType().equals("B")) {
                    // Each match goes to finished if it is an ordinary request and to
                    // retiredPurchases otherwise, which decides the lists realizeOrder later
                    // removes it from.
                    if (requestsNormal.contains(request)) {
                        finished.add(request);
                    } else {
                        retiredPurchases.add(request);
                    }
                }
            }
        } else if (type.equals("C")) {
            for (Request request : requests) {
                if (request.getPersonId().equals(personId) && request.getBookName().equals(bookName)) {
                    if (requestsNormal.contains(request)) {
                        finished.add(request);
                    } else {
                        retiredPurchases.add(request);
                    }
                }
            }
        }
    }

    public HashMap<String, Integer> getPurchaseLine() {
        // Returns the live map, so changes by the caller act on this desk's own counts.
        return purchaseLine;
    }

    public void clearPurchase() {
        // Both maps reset together so the next purchase round counts each person afresh.
        purchaseLine.clear();
        personRequests.clear();
    }
}
