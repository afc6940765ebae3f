/*
 * Drives the simulation day by day from a fixed start date. Each request line first advances the
 * date until it matches the request's date. Each step runs the day-end work, moves to the next
 * day, updates every library, exchanges books between libraries, and every third day purchases and
 * arranges. Every library is built with the same RequestTable, which realizeRequests drains at
 * each day end by trying each request against all libraries. closeLibrary finishes the last day
 * without advancing the date.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class Scheduler {
    private final RequestTable requestTable;
    private final int[] currentDate;
    private final HashMap<String, Library> libraries;
    /**
     * Days passed since the start date; purchasing and arranging run when it is a multiple of 3.
     */
    private int duration;
    private final LinkedHashSet<String> schoolNames;

    /**
     * Registers the school and makes its library, so a school listed with zero books has one too.
     */
    public void addSchool(String schoolName) {
        schoolNames.add(schoolName);
        libraries.computeIfAbsent(schoolName, name -> new Library(name, requestTable));
    }

    /**
     * A library is created on the first book of its school if addSchool has not made it yet.
     */
    public void addBook(String schoolName, String bookName) {
        if (!libraries.containsKey(schoolName)) {
            libraries.put(schoolName, new Library(schoolName, requestTable));
        }
        libraries.get(schoolName).addBook(bookName);
    }

    public void addRequest(String requestContent) {
        Request request = new Request(requestContent);
        // 更新直到到达请求日期
        while (!isToday(request.getDate())) {
            update();
        }
        schedule(request);
    }

    public Scheduler() {
        this.libraries = new LinkedHashMap<>();
        this.currentDate = new int[3]; // 2023-01-01
        currentDate[0] = 2023;
        currentDate[1] = 1;
        currentDate[2] = 1;
        this.duration = 0;
        requestTable = new RequestTable();
        schoolNames = new LinkedHashSet<>();

        // duration is 0 here, so the arranging line is always printed for the start date.
        if (duration % 3 == 0) {
            System.out.printf("%s arranging librarian arranged all the books%n", getDate());
        }
    }

    private boolean isToday(int[] date) {
        return date[0] == currentDate[0]
                && date[1] == currentDate[1]
                && date[2] == currentDate[2];
    }

    private void nextDay() {
        HashSet<Integer> thirtyOneDayMonths = new HashSet<>(Arrays.asList(1, 3, 5, 7, 8, 10, 12));
        HashSet<Integer> thirtyDayMonths = new HashSet<>(Arrays.asList(4, 6, 9, 11));
        int thisMonthDays;
        if (thirtyOneDayMonths.contains(currentDate[1])) {
            thisMonthDays = 31;
        } else if (thirtyDayMonths.contains(currentDate[1])) {
            thisMonthDays = 30;
        } else {
            // February has 29 days in Gregorian leap years: 2024 and 2000 qualify, 2100 does not.
            if ((currentDate[0] % 4 == 0 && currentDate[0] % 100 != 0)
                    || (currentDate[0] % 400 == 0)) {
                thisMonthDays = 29;
            } else {
                thisMonthDays = 28;
            }
        }
        // The year is set first and the month second because both read the old day and month;
        // 2023-12-31 becomes 2024-01-01, and 2023-01-31 becomes 2023-02-01.
        currentDate[0] = currentDate[2] == thisMonthDays && currentDate[1] == 12 ?
                currentDate[0] + 1 : currentDate[0];
        currentDate[1] = currentDate[2] == thisMonthDays ? (currentDate[1] == 12 ? 1 : currentDate[1] + 1) : currentDate[1];
        currentDate[2] = currentDate[2] == thisMonthDays ? 1 : currentDate[2] + 1;
        duration += 1;
    }

    public void closeLibrary() {
        // Runs the day-end work for the last request date without moving to a new day.
        realizeRequests();
        transport();
    }

    private void schedule(Request request) {
        libraries.get(request.getSchoolName()).schedule(request);
    }

    private void update() {
        // The day-end work runs before the date changes, so its printed lines carry the old date.
        realizeRequests();

        transport();
        nextDay();
        for (Map.Entry<String, Library> entry : libraries.entrySet()) {
            // Libraries receive the new date and day count before any books move between them.
            entry.getValue().update(currentDate, duration);
        }

        transportAndReceive();
        // 考虑买书
        for (Map.Entry<String, Library> entry : libraries.entrySet()) {
            if (duration % 3 == 0) {
                entry.getValue().purchase(); // 采购
            }
        }
        realizeOutRequest();
        if (duration % 3 == 0) {
            System.out.printf("%s arranging librarian arranged all the books%n", getDate());

            for (Map.Entry<String, Library> entry : libraries.entrySet()) {
                entry.getValue().arrange();
                entry.getValue().realizeOrderAndPutToBookShelf();
            }
        }
    }

    private void realizeRequests() {
        // 遍历请求，判断能否将书取出
        ArrayList<Request> failedRequests = new ArrayList<>();
        Request request;
        // Every branch removes the head, so the loop ends once the table is empty; clearType may
        // remove more than one request.
        while ((request = requestTable.getRequest()) != null) {
            if (!isQualified(request)) { // 如果还是不能借，直接删除请求
                requestTable.removeRequest();
                continue;
            }
            boolean lent = false;
            // Libraries are tried in the order their schools were first added, and the first one
            // that can lend serves the request.
            for (Map.Entry<String, Library> entry : libraries.entrySet()) {
                if (!entry.getValue().containsBookToBorrowOut(request)) {
                    continue;
                }
                entry.getValue().otherStudentBorrowBook(request);
                lent = true;
                requestTable.removeRequest();
                // The person's other requests made redundant by this loan are dropped too; other
                // readers' requests for the same book stay.
                requestTable.clearType(request.getPersonId(), request.getBookName());
                break;
            }
            if (!lent) {
                failedRequests.add(request);
                requestTable.removeRequest();
            }
        }
        // Failures are reported only after the table is empty, one call per failed request to its
        // own school's library.
        for (Request failedRequest : failedRequests) {
            libraries.get(failedRequest.getSchoolName()).borrowFromOtherSchoolFailed(failedRequest);
        }
    }

    private boolean isQualified(Request request) {
        return libraries.get(request.getSchoolName())
                .isQualified(request.getPersonId(),
                        request.getBookType(),
                        request.getBookName());
    }

    private void transportAndReceive() {
        // 遍历每个学校，然后把书给其他学校
        for (Map.Entry<String, Library> entry : libraries.entrySet()) {
            // Every ordered pair of libraries is visited, including each library with itself.
            for (Map.Entry<String, Library> other : libraries.entrySet()) {
                entry.getValue().transportAndReceive(other.getValue());
            }
        }
    }

    private void transport() {
        for (Map.Entry<String, Library> entry : libraries.entrySet()) {
            for (Map.Entry<String, Library> other : libraries.entrySet()) {
                entry.getValue().transportOnlyForPrint(other.getValue());
            }
        }
    }

    private void realizeOutRequest() {
        for (Map.Entry<String, Library> entry : libraries.entrySet()) {
            // Each purchasing department lends what it received to persons of its own library.
            entry.getValue().getPurchasingDepartment().realizeRequest(entry.getValue());
        }
    }

    private String getDate() {
        return String.format("[%d-%02d-%02d]",
                currentDate[0], currentDate[1], currentDate[2]);
    }
}
