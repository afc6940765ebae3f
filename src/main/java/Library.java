/*
 * Runs one school's library: a shelf of counted titles, its readers, and helper desks that hold
 * copies between steps. schedule takes one reader request and, by its type, lends from the shelf,
 * takes a copy back to the machine, borrowing desk or logistics, marks a smear or fines a loss,
 * printing a dated line per event. Copies for other schools leave through transportAndReceive.
 * Local copies return through arrange, which funnels every desk into the arranging and then the
 * ordering librarian, and then realizeOrderAndPutToBookShelf. update hands each new date array to
 * all helpers.
 */
import java.util.HashMap;
import java.util.HashSet;

public class Library {
    private final HashMap<String, Integer> bookShelf; //[book name: num]
    /**
     * Titles whose shelf copies may go to readers of other schools; filled by a "Y" flag in
     * addBook or by addAllowed.
     */
    private final HashSet<String> allowedToBorrow;
    private final HashMap<String, Person> persons; //[本馆的和外馆的]
    private final ArrangeLibrarian arrangeLibrarian;
    private final OrderLibrarian orderLibrarian;
    private final BorrowAndReturnLibrarian borrowAndReturnLibrarian;
    private final LogisticsDivision logisticsDivision;
    /**
     * Per reader, the names of books currently held: added on a borrow of any type but A, removed
     * on a return or a loss.
     */
    private final HashMap<String, HashSet<String>> personLog;
    private final PurchasingDepartment purchasingDepartment;
    private final RequestTable requestTable;
    private final Machine machine;
    private int[] currentDate;
    private final String schoolName;

    /**
     * Every helper receives this same date array, so until the first update they all read one
     * shared object.
     */
    public Library(String schoolName, RequestTable requestTable) {
        this.bookShelf = new HashMap<>();
        this.persons = new HashMap<>();
        this.schoolName = schoolName;
        this.currentDate = new int[]{2023, 1, 1};
        this.machine = new Machine(schoolName, currentDate);
        this.logisticsDivision = new LogisticsDivision(schoolName, currentDate);
        this.arrangeLibrarian = new ArrangeLibrarian(schoolName, currentDate);
        this.orderLibrarian = new OrderLibrarian(schoolName, currentDate);
        this.borrowAndReturnLibrarian = new BorrowAndReturnLibrarian(this.schoolName, currentDate);
        this.purchasingDepartment = new PurchasingDepartment(schoolName, currentDate);
        this.requestTable = requestTable;
        this.personLog = new HashMap<>();
        this.allowedToBorrow = new HashSet<>();
    }

    /**
     * Expects "name count flag"; e.g. "B-0001 3 Y" puts 3 copies on the shelf and marks the title
     * lendable to other schools. Any other flag leaves it local only, and put replaces an earlier
     * count.
     */
    public void addBook(String line) {
        String[] fields = line.split(" ");
        bookShelf.put(fields[0], Integer.parseInt(fields[1]));
        if (fields[2].equals("Y")) {
            allowedToBorrow.add(fields[0]);
        }
    }

    /**
     * A repeated id leaves the existing reader and log untouched, so the borrow path can call this
     * on every request.
     */
    public void addPerson(String personId) {
        if (!persons.containsKey(personId)) {
            persons.put(personId, new Person(personId));
            personLog.put(personId, new HashSet<>());
        }
    }

    public void addBooksToBookShelf(String bookName) {
        bookShelf.merge(bookName, 1, Integer::sum);
    }

    public boolean containsBooks(Request request) {
        return bookShelf.containsKey(request.getBookName()) && bookShelf.get(request.getBookName()) > 0;
    }

    /**
     * Unlike containsBooks, this also needs the title to be marked lendable;
     * otherStudentBorrowBook relies on it.
     */
    public boolean containsBookToBorrowOut(Request request) {
        return bookShelf.containsKey(request.getBookName()) && bookShelf.get(request.getBookName()) > 0
                && allowedToBorrow.contains(request.getBookName());
    }

    /**
     * Callers must first check for a positive count: a missing key makes get return null and
     * unboxing throws, and a zero count would drop to -1.
     */
    public void removeFromBookShelf(String bookName) {
        bookShelf.put(bookName, bookShelf.get(bookName) - 1);
    }

    /**
     * The reader must already be registered; scheduleBorrowRequest ensures this with addPerson
     * before any check.
     */
    public boolean isQualified(String personId, String bookType, String bookName) {
        return this.persons.get(personId).isQualified(bookType, bookName);
    }

    /**
     * Type A copies are never recorded on the reader, which is why the borrow path puts them
     * straight back on the shelf.
     */
    public void addBookToPerson(Request request, String schoolName) {
        if (!request.getBookType().equals("A")) {
            Person person = persons.get(request.getPersonId());
            person.addBook(request.getBookName(), schoolName);
            personLog.computeIfAbsent(request.getPersonId(), k -> new HashSet<>());
            personLog.get(request.getPersonId()).add(request.getBookName());
        }
    }

    public void removeBookFromPerson(Request request) {
        persons.get(request.getPersonId()).returnBook(request.getBookName());
        personLog.get(request.getPersonId()).remove(request.getBookName());
    }

    public void smearBook(Request request) {
        persons.get(request.getPersonId()).smearBook(request.getBookName());
    }

    public boolean isSmeared(Request request) {
        return persons.get(request.getPersonId()).isSmeared(request.getBookName());
    }

    public int bookTypeNum(String name, String bookType) {
        return persons.get(name).typeNum(bookType);
    }

    /**
     * Month and day are zero-padded to two digits, so month 3 and day 7 print as 03 and 07 inside
     * the brackets.
     */
    private String getDate() {
        return String.format("[%d-%02d-%02d]", currentDate[0], currentDate[1], currentDate[2]);
    }

    private void printQueried(Request request) {
        System.out.printf("%s %s queried %s from %s%n",
                getDate(), request.getPersonId(), request.getBookName(), machine);
    }

    private void printQueriedRes(Request request) {
        System.out.printf("%s self-service machine provided information of %s%n",
                getDate(), request.getBookName());
    }

    /**
     * Type B refusals name the borrowing librarian; every other type names the machine.
     */
    private void printRefusedToLend(Request request) {
        System.out.printf("%s %s refused lending %s to %s%n",
                getDate(), request.getBookType().equals("B") ? borrowAndReturnLibrarian : machine,
                schoolName + "-" + request.getBookName(), request.getPersonId());
    }

    private void printLendTo(Request request) {
        if (request.getBookType().equals("A")) {
            return;
        }
        System.out.printf("%s %s lent %s to %s%n",
                getDate(), request.getBookType().equals("B") ? borrowAndReturnLibrarian : machine,
                bookNameFromRequest(request), request.getPersonId());
    }

    /**
     * Type C borrows name the machine and type B borrows the borrowing librarian; type A prints
     * nothing here, as in printLendTo.
     */
    private void printBorrow(Request request) {
        if (request.getBookType().equals("A")) {
            return;
        }
        System.out.printf("%s %s borrowed %s from %s%n",
                getDate(), request.getPersonId(), bookNameFromRequest(request),
                request.getBookType().equals("C") ? machine : borrowAndReturnLibrarian);
    }

    private void printOrder(Request request) {
        System.out.printf("%s %s ordered %s from %s%n",
                getDate(), request.getPersonId(), schoolName + "-" + request.getBookName(), orderLibrarian);
    }

    private void printRecorded(Request request) {
        System.out.printf("%s ordering librarian recorded %s's order of %s%n",
                getDate(), request.getPersonId(), schoolName + "-" + request.getBookName());
    }

    private void printReturn(Request request) {
        System.out.printf("%s %s returned %s to %s%n",
                getDate(), request.getPersonId(), bookNameFromRequest(request),
                request.getBookType().equals("B") ? borrowAndReturnLibrarian : machine);
    }

    private void printCollected(Request request, String place) {
        System.out.printf("%s %s collected %s from %s%n",
                getDate(), place, bookNameFromRequest(request), request.getPersonId());
    }

    private void printRepair(Request request) {
        System.out.printf("%s %s got repaired by %s in %s%n",
                getDate(), bookNameFromRequest(request), logisticsDivision, schoolName);
    }

    /**
     * Two lines per loss or smear: the punishment, then the fine received at the borrowing desk.
     */
    private void printPunish(Request request) {
        System.out.printf("%s %s got punished by %s%n",
                getDate(), request.getPersonId(), borrowAndReturnLibrarian);
        System.out.printf("%s borrowing and returning librarian received %s's fine%n",
                getDate(), request.getPersonId());
    }

    /**
     * Passes the same new array to all six helpers, so every printed line in a step shows one
     * date.
     */
    public void update(int[] currentDate, int duration) {
        this.currentDate = currentDate;
        orderLibrarian.update(currentDate);
        arrangeLibrarian.update(currentDate);
        logisticsDivision.update(currentDate);
        borrowAndReturnLibrarian.update(currentDate);
        purchasingDepartment.update(currentDate);
        machine.update(currentDate);
    }

    public void purchase() {
        purchasingDepartment.purchase(orderLibrarian, arrangeLibrarian, this);
    }

    public void addAllowed(String bookName) {
        allowedToBorrow.add(bookName);
    }

    /**
     * The machine, borrowing desk, logistics and purchasing department empty their local copies
     * into the arranging librarian first. The arranging librarian then passes them all on, so it
     * must run last, or copies added after it wait until the next arrange.
     */
    public void arrange() {
        machine.arrange(arrangeLibrarian);
        borrowAndReturnLibrarian.arrange(arrangeLibrarian);
        logisticsDivision.arrangeBooks(arrangeLibrarian);
        purchasingDepartment.arrange(arrangeLibrarian);
        arrangeLibrarian.putOutBooks(orderLibrarian);
    }

    /**
     * Orders are realised against this library and its current date before the ordering librarian
     * puts books onto the shelf.
     */
    public void realizeOrderAndPutToBookShelf() {
        orderLibrarian.realizeOrder(this, currentDate);
        orderLibrarian.putOutBooksToBookShelf(this);
    }

    /**
     * "borrowed", "returned" and "smeared" are matched exactly; any other type, such as "lost",
     * drops the book from the reader and prints a fine.
     */
    public void schedule(Request request) {
        if (request.getRequestType().equals("borrowed")) {
            scheduleBorrowRequest(request);
        } else {
            if (request.getRequestType().equals("returned")) {
                scheduleReturnRequest(request);
            } else {
                if (request.getRequestType().equals("smeared")) {
                    smearBook(request);
                } else { //	"lost"
                    removeBookFromPerson(request);
                    printPunish(request);
                }
            }
        }
    }

    private void scheduleBorrowRequest(Request request) { //本馆
        addPerson(request.getPersonId());
        printQueried(request);
        printQueriedRes(request);
        // The copy leaves the shelf before the qualification check. A type A request puts it
        // straight back.
        if (containsBooks(request)) {
            removeFromBookShelf(request.getBookName());
            // On a qualified request the reader and log get the book (except type A), then the
            // lend and borrow lines print and type A reshelves its copy.
            if (isQualified(request.getPersonId(), request.getBookType(), request.getBookName())) {
                addBookToPerson(request, schoolName);
                printLendTo(request);
                if (request.getBookType().equals("A")) {
                    addBooksToBookShelf(request.getBookName());
                } else {
                    // The log is a set, so this repeats the entry addBookToPerson already made
                    // without changing it.
                    personLog.get(request.getPersonId()).add(request.getBookName());
                }
                printBorrow(request);
                // Only type B requests clear the ordering librarian's record for this reader.
                clearPerson(request);
            } else {
                // An unqualified type A request is silent and reshelves. Types B and C keep the
                // copy at the borrowing desk or machine, so it only returns to the shelf through
                // the next arrange.
                if (request.getBookType().equals("A")) {
                    addBooksToBookShelf(request.getBookName());
                    return;
                }
                printRefusedToLend(request);
                if (request.getBookType().equals("B")) {
                    borrowAndReturnLibrarian.addTempBook(request.getBookName(), schoolName);
                } else {
                    if (request.getBookType().equals("C")) {
                        machine.addTempBook(request.getBookName(), schoolName);
                    }
                }
            }
        } else {
            // With no copy on the shelf, the request goes to the shared request table.
            requestTable.addRequest(request);
        }
    }

    private void scheduleReturnRequest(Request request) { //return
        // The reader must hold the book; its stored school decides whether the copy goes back to
        // its owner or stays here.
        Book book = persons.get(request.getPersonId()).getBook(request.getBookName());
        if (!book.getSchoolName().equals(schoolName)) { //对于借其他学校的书
            // A smeared foreign copy is queued in logistics for its owning school, so it leaves at
            // the next transportAndReceive instead of being arranged here.
            if (isSmeared(request)) { //借的其他学校的书坏了
                logisticsDivision.addBrokenBook(request.getBookName(), schoolNameFromRequest(request));
                printPunish(request);
                printReturn(request);
                printCollected(request, request.getBookType().equals("B") ? borrowAndReturnLibrarian.toString() : machine.toString());
                printRepair(request);
            } else if (request.getBookType().equals("B")) {
                //对于借其他学校的书，而且bookType是B
                        printReturn(request);
                        borrowAndReturnLibrarian.addTempBook(request.getBookName(), schoolNameFromRequest(request));
                        printCollected(request, borrowAndReturnLibrarian.toString());
            } else {
                if (request.getBookType().equals("C")) {
                    //对于借其他学校的书，而且bookType是C
                    printReturn(request);
                    machine.addTempBook(request.getBookName(), schoolNameFromRequest(request));
                    printCollected(request, machine.toString());
                }
            }
        } else {
            // A smeared local copy stays in the logistics count, so arrange later returns it
            // through the arranging and ordering librarians.
            if (isSmeared(request)) {
                printPunish(request);
                printReturn(request);
                printCollected(request, request.getBookType().equals("B") ? borrowAndReturnLibrarian.toString() : machine.toString());
                printRepair(request);

                logisticsDivision.addBrokenBook(request.getBookName(), schoolName);
            } else {
                printReturn(request);
                if (request.getBookType().equals("B")) { //借本馆的书，且未坏

                        borrowAndReturnLibrarian.addTempBook(request.getBookName(), schoolName);

                    printCollected(request, borrowAndReturnLibrarian.toString());
                } else {
                    if (request.getBookType().equals("C")) {
                        machine.addTempBook(request.getBookName(), schoolName);
                        printCollected(request, machine.toString());
                    }
                }
            }
        }
        // Must stay last: schoolNameFromRequest and bookNameFromRequest, used by the prints above,
        // read the book from the reader.
        removeBookFromPerson(request);
    }

    /**
     * Serves a reader of another school. When a lendable copy is on the shelf, one copy leaves it
     * and is queued, with the request, in the purchasing department for that school; otherwise
     * nothing happens.
     */
    public void otherStudentBorrowBook(Request request) {
        if (this.containsBookToBorrowOut(request)) {
            this.removeFromBookShelf(request.getBookName());
            purchasingDepartment.addBooksToSend(request.getBookName(), request.getSchoolName());
            purchasingDepartment.addRequestToSend(request);
        }
    }

    /**
     * An unqualified reader gets no order. A title never listed on the shelf becomes a purchase
     * request and always prints. A known title, even at zero copies, prints only when the ordering
     * librarian accepts the normal request.
     */
    public void borrowFromOtherSchoolFailed(Request request) {
        if (!isQualified(request.getPersonId(), request.getBookType(), request.getBookName())) {
            return;
        }
        if (needToPurchase(request.getBookName())) {
            orderLibrarian.addPurchaseRequest(request);
            printOrder(request);
            printRecorded(request);
        } else {
            if (orderLibrarian.addNormalRequest(request)) {
                printOrder(request);
                printRecorded(request);
            }
        }
    }

    /**
     * Checks the key, not the count, so a title whose copies are all out is not bought again.
     */
    private boolean needToPurchase(String bookName) {
        return !bookShelf.containsKey(bookName);
    }

    public void clearPerson(Request request) {
        if (request.getBookType().equals("B")) {
            orderLibrarian.clearPerson(request.getPersonId());
        }
    }

    public String getSchoolName() {
        return this.schoolName;
    }

    public PurchasingDepartment getPurchasingDepartment() {
        return this.purchasingDepartment;
    }

    /**
     * Each of the four holders sends its queue for the other library's school; the shown holders
     * skip a library of the same school.
     */
    public void transportAndReceive(Library otherLibrary) {
        purchasingDepartment.sendBooksToOtherPurchasingDepartment(otherLibrary.getPurchasingDepartment());
        logisticsDivision.sendBooksToOtherPurchasingDepartment(otherLibrary.getPurchasingDepartment());
        borrowAndReturnLibrarian.sendBooksToOtherPurchasingDepartment(otherLibrary.getPurchasingDepartment());
        machine.sendBooksToOtherPurchasingDepartment(otherLibrary.getPurchasingDepartment());
    }

    /**
     * Prints the same transfers without moving them. The borrowing desk, logistics and machine
     * empty their queues only in transportAndReceive, so this must run first for them.
     */
    public void transportOnlyForPrint(Library otherLibrary) {
        purchasingDepartment.transportOnlyForPrint(otherLibrary.getPurchasingDepartment());
        logisticsDivision.transportOnlyForPrint(otherLibrary.getPurchasingDepartment());
        borrowAndReturnLibrarian.transportOnlyForPrint(otherLibrary.getPurchasingDepartment());
        machine.transportOnlyForPrint(otherLibrary.getPurchasingDepartment());
    }

    /**
     * Type A uses this library's school; other types read the owning school from the book the
     * reader holds, so the reader must still hold it.
     */
    private String schoolNameFromRequest(Request request) {
        return request.getBookType().equals("A") ? schoolName :
                persons.get(request.getPersonId()).getBook(request.getBookName()).getSchoolName();
    }

    /**
     * Owning school "S2" and book "B-1" give "S2-B-1".
     */
    private String bookNameFromRequest(Request request) {
        return schoolNameFromRequest(request) + "-" + request.getBookName();
    }
}
