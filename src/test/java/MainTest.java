/*
 * Drives the library simulation end to end: each test writes one whole input to standard input and
 * compares the exact log that Main prints. The input is a school count, then each school's name
 * and catalog size followed by lines of book id, copy count and a Y/N flag, then a request count
 * and dated reader requests. run swaps standard input and output for in-memory streams, calls
 * Main.main under a time limit and then restores both. The expected logs encode the rules under
 * test: arrangement every third day from the first, lending by book kind, fines, orders, purchases
 * and transfers between schools.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Feeds typed input through Main.main, as a user does on standard input, and compares the log.
 */
class MainTest {
    /**
     * Each full log starts with this line because the first day, 2023-01-01, is itself an
     * arrangement day. It ends in a newline so that a text block can be appended directly.
     */
    private static final String ARRANGED = "[2023-01-01] arranging librarian arranged all the books\n";

    /**
     * Runs the program on the input and returns what it printed. A run that never reaches its
     * request dates fails on the time limit instead of hanging.
     */
    private static String run(String input) {
        // System.in and System.out are process-wide, so the originals are kept and put back in the
        // finally block; otherwise a failing or timed-out test would leave later tests reading and
        // writing the buffers.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The input is plain ASCII, so the platform default charset used by getBytes and by
        // buffer.toString gives the same text both ways.
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(buffer, true));
        try {
            // assertTimeoutPreemptively runs main on another thread and abandons it after ten
            // seconds. The swapped streams are global, so that thread still sees them.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Main.main(new String[0]));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Text blocks end with a newline, and so does each printed line, so expected strings
        // compare whole, including the final line break.
        return buffer.toString();
    }

    @Test
    void startsOnCatalogAndLendsListedBook() {
        // There is one school with one B title of one copy. The B request is first answered as a
        // query at the self-service machine and then served by the borrowing and returning
        // librarian. The lent copy id gains the school prefix, so B-0001 becomes AA-B-0001.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried B-0001 from self-service machine
                [2023-01-01] self-service machine provided information of B-0001
                [2023-01-01] borrowing and returning librarian lent AA-B-0001 to AA-001
                [2023-01-01] AA-001 borrowed AA-B-0001 from borrowing and returning librarian
                """, run("""
                1
                AA 1
                B-0001 1 N
                1
                [2023-01-01] AA-001 borrowed B-0001
                """));
    }

    @Test
    void borrowsFromOwnShelfAndRefusedCopiesComeBack() {
        // A-0001 is only queried, never lent. AA-001 already holds a B book, so B-0002 is refused.
        // AA-002 is refused a second C-0001 while holding one. B-0002 has a single copy, refused
        // on 01-01, and AA-003 gets it on 01-04 after the arranging line. Days 01-02 and 01-03
        // print nothing because they have no requests and are not arrangement days.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried A-0001 from self-service machine
                [2023-01-01] self-service machine provided information of A-0001
                [2023-01-01] AA-001 queried B-0001 from self-service machine
                [2023-01-01] self-service machine provided information of B-0001
                [2023-01-01] borrowing and returning librarian lent AA-B-0001 to AA-001
                [2023-01-01] AA-001 borrowed AA-B-0001 from borrowing and returning librarian
                [2023-01-01] AA-001 queried B-0002 from self-service machine
                [2023-01-01] self-service machine provided information of B-0002
                [2023-01-01] borrowing and returning librarian refused lending AA-B-0002 to AA-001
                [2023-01-01] AA-002 queried C-0001 from self-service machine
                [2023-01-01] self-service machine provided information of C-0001
                [2023-01-01] self-service machine lent AA-C-0001 to AA-002
                [2023-01-01] AA-002 borrowed AA-C-0001 from self-service machine
                [2023-01-01] AA-002 queried C-0001 from self-service machine
                [2023-01-01] self-service machine provided information of C-0001
                [2023-01-01] self-service machine refused lending AA-C-0001 to AA-002
                [2023-01-04] arranging librarian arranged all the books
                [2023-01-04] AA-003 queried B-0002 from self-service machine
                [2023-01-04] self-service machine provided information of B-0002
                [2023-01-04] borrowing and returning librarian lent AA-B-0002 to AA-003
                [2023-01-04] AA-003 borrowed AA-B-0002 from borrowing and returning librarian
                [2023-01-04] AA-003 queried C-0001 from self-service machine
                [2023-01-04] self-service machine provided information of C-0001
                [2023-01-04] self-service machine lent AA-C-0001 to AA-003
                [2023-01-04] AA-003 borrowed AA-C-0001 from self-service machine
                """, run("""
                1
                AA 4
                A-0001 1 N
                B-0001 1 N
                B-0002 1 N
                C-0001 2 N
                7
                [2023-01-01] AA-001 borrowed A-0001
                [2023-01-01] AA-001 borrowed B-0001
                [2023-01-01] AA-001 borrowed B-0002
                [2023-01-01] AA-002 borrowed C-0001
                [2023-01-01] AA-002 borrowed C-0001
                [2023-01-04] AA-003 borrowed B-0002
                [2023-01-04] AA-003 borrowed C-0001
                """));
    }

    @Test
    void returnedBookIsLentAgainAfterArrangement() {
        // A C book is returned to the self-service machine, the same place that lent it. On 01-04
        // the arranging line comes before any request of that day, and AA-002 then gets the
        // returned copy.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried C-0001 from self-service machine
                [2023-01-01] self-service machine provided information of C-0001
                [2023-01-01] self-service machine lent AA-C-0001 to AA-001
                [2023-01-01] AA-001 borrowed AA-C-0001 from self-service machine
                [2023-01-02] AA-001 returned AA-C-0001 to self-service machine
                [2023-01-02] self-service machine collected AA-C-0001 from AA-001
                [2023-01-04] arranging librarian arranged all the books
                [2023-01-04] AA-002 queried C-0001 from self-service machine
                [2023-01-04] self-service machine provided information of C-0001
                [2023-01-04] self-service machine lent AA-C-0001 to AA-002
                [2023-01-04] AA-002 borrowed AA-C-0001 from self-service machine
                """, run("""
                1
                AA 1
                C-0001 1 N
                3
                [2023-01-01] AA-001 borrowed C-0001
                [2023-01-02] AA-001 returned C-0001
                [2023-01-04] AA-002 borrowed C-0001
                """));
    }

    @Test
    void smearedReturnAndLossAreFined() {
        // The smear on 01-02 prints nothing by itself. At the return, the punishment and fine come
        // first, then the return and collection, then the repair by AA's logistics division.
        // Losing C-0001 brings only a punishment and a fine, with no return or repair lines.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried B-0001 from self-service machine
                [2023-01-01] self-service machine provided information of B-0001
                [2023-01-01] borrowing and returning librarian lent AA-B-0001 to AA-001
                [2023-01-01] AA-001 borrowed AA-B-0001 from borrowing and returning librarian
                [2023-01-01] AA-001 queried C-0001 from self-service machine
                [2023-01-01] self-service machine provided information of C-0001
                [2023-01-01] self-service machine lent AA-C-0001 to AA-001
                [2023-01-01] AA-001 borrowed AA-C-0001 from self-service machine
                [2023-01-02] AA-001 got punished by borrowing and returning librarian
                [2023-01-02] borrowing and returning librarian received AA-001's fine
                [2023-01-02] AA-001 returned AA-B-0001 to borrowing and returning librarian
                [2023-01-02] borrowing and returning librarian collected AA-B-0001 from AA-001
                [2023-01-02] AA-B-0001 got repaired by logistics division in AA
                [2023-01-02] AA-001 got punished by borrowing and returning librarian
                [2023-01-02] borrowing and returning librarian received AA-001's fine
                """, run("""
                1
                AA 2
                B-0001 1 N
                C-0001 1 N
                5
                [2023-01-01] AA-001 borrowed B-0001
                [2023-01-01] AA-001 borrowed C-0001
                [2023-01-02] AA-001 smeared B-0001
                [2023-01-02] AA-001 returned B-0001
                [2023-01-02] AA-001 lost C-0001
                """));
    }

    @Test
    void otherSchoolLendsOnlyCopiesFlaggedY() {
        // BB's B-0001 is flagged Y, so it is transported from BB on the request day, received in
        // AA the next day and lent by AA's purchasing department. BB's C-0001 is flagged N, so
        // AA-002 instead places an order under AA's prefix. The log stops on 01-02, before any
        // arrangement day could serve that order.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried B-0001 from self-service machine
                [2023-01-01] self-service machine provided information of B-0001
                [2023-01-01] AA-002 queried C-0001 from self-service machine
                [2023-01-01] self-service machine provided information of C-0001
                [2023-01-01] AA-002 ordered AA-C-0001 from ordering librarian
                [2023-01-01] ordering librarian recorded AA-002's order of AA-C-0001
                [2023-01-01] BB-B-0001 got transported by purchasing department in BB
                [2023-01-02] BB-B-0001 got received by purchasing department in AA
                [2023-01-02] purchasing department lent BB-B-0001 to AA-001
                [2023-01-02] AA-001 borrowed BB-B-0001 from purchasing department
                [2023-01-02] AA-002 queried A-0001 from self-service machine
                [2023-01-02] self-service machine provided information of A-0001
                """, run("""
                2
                AA 1
                A-0001 1 N
                BB 2
                B-0001 1 Y
                C-0001 1 N
                3
                [2023-01-01] AA-001 borrowed B-0001
                [2023-01-01] AA-002 borrowed C-0001
                [2023-01-02] AA-002 borrowed A-0001
                """));
    }

    @Test
    void borrowedCopiesTravelBackToTheirSchool() {
        // Both copies come from BB (both flagged Y), so after their return at AA they must go
        // back. AA-003's request on 01-03 keeps the run going long enough to show them arriving.
        String log = run("""
                2
                AA 1
                A-0001 1 N
                BB 2
                B-0001 1 Y
                C-0001 1 Y
                6
                [2023-01-01] AA-001 borrowed B-0001
                [2023-01-01] AA-002 borrowed C-0001
                [2023-01-02] AA-001 returned B-0001
                [2023-01-02] AA-002 smeared C-0001
                [2023-01-02] AA-002 returned C-0001
                [2023-01-03] AA-003 borrowed A-0001
                """);
        // The substring starts at the first return line, which skips the borrowing part already
        // covered by the previous test. Both copies are transported by AA on the return day, after
        // all of that day's requests, and BB receives them on 01-03 before AA-003's request. C
        // copies go back through the self-service machine, and B copies go to the librarian.
        assertEquals("""
                [2023-01-02] AA-001 returned BB-B-0001 to borrowing and returning librarian
                [2023-01-02] borrowing and returning librarian collected BB-B-0001 from AA-001
                [2023-01-02] AA-002 got punished by borrowing and returning librarian
                [2023-01-02] borrowing and returning librarian received AA-002's fine
                [2023-01-02] AA-002 returned BB-C-0001 to self-service machine
                [2023-01-02] self-service machine collected BB-C-0001 from AA-002
                [2023-01-02] BB-C-0001 got repaired by logistics division in AA
                [2023-01-02] BB-C-0001 got transported by purchasing department in AA
                [2023-01-02] BB-B-0001 got transported by purchasing department in AA
                [2023-01-03] BB-C-0001 got received by purchasing department in BB
                [2023-01-03] BB-B-0001 got received by purchasing department in BB
                [2023-01-03] AA-003 queried A-0001 from self-service machine
                [2023-01-03] self-service machine provided information of A-0001
                """, log.substring(log.indexOf("[2023-01-02] AA-001 returned")));
    }

    @Test
    void orderIsServedOnNextArrangementDay() {
        // AA-002 orders B-0001 while AA-001 holds the only copy. The return on 01-02 does not
        // serve the order that day. On 01-04 the ordering librarian lends the copy right after
        // arranging and before the day's requests. AA-003's request exists to carry the run to
        // 01-04.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried B-0001 from self-service machine
                [2023-01-01] self-service machine provided information of B-0001
                [2023-01-01] borrowing and returning librarian lent AA-B-0001 to AA-001
                [2023-01-01] AA-001 borrowed AA-B-0001 from borrowing and returning librarian
                [2023-01-01] AA-002 queried B-0001 from self-service machine
                [2023-01-01] self-service machine provided information of B-0001
                [2023-01-01] AA-002 ordered AA-B-0001 from ordering librarian
                [2023-01-01] ordering librarian recorded AA-002's order of AA-B-0001
                [2023-01-02] AA-001 returned AA-B-0001 to borrowing and returning librarian
                [2023-01-02] borrowing and returning librarian collected AA-B-0001 from AA-001
                [2023-01-04] arranging librarian arranged all the books
                [2023-01-04] ordering librarian lent AA-B-0001 to AA-002
                [2023-01-04] AA-002 borrowed AA-B-0001 from ordering librarian
                [2023-01-04] AA-003 queried A-0001 from self-service machine
                [2023-01-04] self-service machine provided information of A-0001
                """, run("""
                1
                AA 2
                A-0001 1 N
                B-0001 1 N
                4
                [2023-01-01] AA-001 borrowed B-0001
                [2023-01-01] AA-002 borrowed B-0001
                [2023-01-02] AA-001 returned B-0001
                [2023-01-04] AA-003 borrowed A-0001
                """));
    }

    @Test
    void unlistedBookIsPurchasedAndServed() {
        // C-0009 is in no catalog, yet the query is still answered and an order is recorded. On
        // 01-04 the purchase line comes before the arranging line, and the ordering librarian then
        // serves the order.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried C-0009 from self-service machine
                [2023-01-01] self-service machine provided information of C-0009
                [2023-01-01] AA-001 ordered AA-C-0009 from ordering librarian
                [2023-01-01] ordering librarian recorded AA-001's order of AA-C-0009
                [2023-01-04] AA-C-0009 got purchased by purchasing department in AA
                [2023-01-04] arranging librarian arranged all the books
                [2023-01-04] ordering librarian lent AA-C-0009 to AA-001
                [2023-01-04] AA-001 borrowed AA-C-0009 from ordering librarian
                [2023-01-04] AA-002 queried A-0001 from self-service machine
                [2023-01-04] self-service machine provided information of A-0001
                """, run("""
                1
                AA 1
                A-0001 1 N
                2
                [2023-01-01] AA-001 borrowed C-0009
                [2023-01-04] AA-002 borrowed A-0001
                """));
    }

    @Test
    void calendarStepsThroughMonthYearAndLeapDayThenCloses() {
        List<String> expected = new ArrayList<>();
        // From 2023-01-01 to 2024-03-02 is 426 days, and 426 is a multiple of 3, so the last
        // arrangement falls exactly on the request date. Stepping with LocalDate through month
        // ends, the year change and 2024-02-29 checks that the program's calendar rolls over the
        // same way.
        for (LocalDate day = LocalDate.of(2023, 1, 1); !day.isAfter(LocalDate.of(2024, 3, 2)); day = day.plusDays(3)) {
            expected.add("[" + day + "] arranging librarian arranged all the books");
        }
        expected.add("[2024-03-02] AA-001 queried C-0001 from self-service machine");
        expected.add("[2024-03-02] self-service machine provided information of C-0001");
        // The transfer begins but no receipt follows: the log stops after the last request date,
        // which is what "closes" in the test name checks.
        expected.add("[2024-03-02] BB-C-0001 got transported by purchasing department in BB");
        // split("\n") drops the empty string after the final newline, so the list has no empty
        // last entry to match.
        assertEquals(expected, Arrays.asList(run("""
                2
                AA 1
                A-0001 1 N
                BB 1
                C-0001 1 Y
                1
                [2024-03-02] AA-001 borrowed C-0001
                """).split("\n")));
    }

    @Test
    void schoolWithNoBooksBorrowsFromAnother() {
        // AA lists zero titles, so its line is followed directly by BB's. BB's two Y copies are
        // split: one travels to AA-001, and the next day BB-002 gets the other from BB's own
        // machine.
        assertEquals(ARRANGED + """
                [2023-01-01] AA-001 queried C-0005 from self-service machine
                [2023-01-01] self-service machine provided information of C-0005
                [2023-01-01] BB-C-0005 got transported by purchasing department in BB
                [2023-01-02] BB-C-0005 got received by purchasing department in AA
                [2023-01-02] purchasing department lent BB-C-0005 to AA-001
                [2023-01-02] AA-001 borrowed BB-C-0005 from purchasing department
                [2023-01-02] BB-002 queried C-0005 from self-service machine
                [2023-01-02] self-service machine provided information of C-0005
                [2023-01-02] self-service machine lent BB-C-0005 to BB-002
                [2023-01-02] BB-002 borrowed BB-C-0005 from self-service machine
                """, run("""
                2
                AA 0
                BB 1
                C-0005 2 Y
                2
                [2023-01-01] AA-001 borrowed C-0005
                [2023-01-02] BB-002 borrowed C-0005
                """));
    }

    @Test
    void loanToOneReaderKeepsOtherReadersRequests() {
        // Both AA readers ask BB for C-0005 on the same day, and AA-002 then asks for a B book
        // while holding a C copy.
        String log = run("""
                2
                AA 1
                B-0001 1 Y
                BB 1
                C-0005 2 Y
                3
                [2023-01-01] AA-001 borrowed C-0005
                [2023-01-01] AA-002 borrowed C-0005
                [2023-01-02] AA-002 borrowed B-0001
                """);
        // Each request sets off its own transport, and both copies are received on 01-02 and lent
        // in request order. AA-002 still gets AA-B-0001 afterwards. The substring starts at the
        // first transport line.
        assertEquals("""
                [2023-01-01] BB-C-0005 got transported by purchasing department in BB
                [2023-01-01] BB-C-0005 got transported by purchasing department in BB
                [2023-01-02] BB-C-0005 got received by purchasing department in AA
                [2023-01-02] BB-C-0005 got received by purchasing department in AA
                [2023-01-02] purchasing department lent BB-C-0005 to AA-001
                [2023-01-02] AA-001 borrowed BB-C-0005 from purchasing department
                [2023-01-02] purchasing department lent BB-C-0005 to AA-002
                [2023-01-02] AA-002 borrowed BB-C-0005 from purchasing department
                [2023-01-02] AA-002 queried B-0001 from self-service machine
                [2023-01-02] self-service machine provided information of B-0001
                [2023-01-02] borrowing and returning librarian lent AA-B-0001 to AA-002
                [2023-01-02] AA-002 borrowed AA-B-0001 from borrowing and returning librarian
                """, log.substring(log.indexOf("[2023-01-01] BB-C-0005")));
    }

    @Test
    void ordinaryOrdersAreLimitedPerReaderAndDay() {
        // All four titles list zero copies, so every borrow turns into an order. The " ordered "
        // filter keeps reader lines only, because the recorder lines say "ordering librarian
        // recorded ... order of", which does not contain that word with spaces around it.
        String log = run("""
                1
                AA 4
                C-0001 0 N
                C-0002 0 N
                C-0003 0 N
                C-0004 0 N
                6
                [2023-01-01] AA-001 borrowed C-0001
                [2023-01-01] AA-001 borrowed C-0002
                [2023-01-01] AA-001 borrowed C-0003
                [2023-01-01] AA-001 borrowed C-0004
                [2023-01-02] AA-001 borrowed C-0001
                [2023-01-02] AA-001 borrowed C-0004
                """);
        // Three orders on the first day; the next day only the book not yet pending is ordered.
        assertEquals(List.of("[2023-01-01] AA-001 ordered AA-C-0001 from ordering librarian",
                "[2023-01-01] AA-001 ordered AA-C-0002 from ordering librarian",
                "[2023-01-01] AA-001 ordered AA-C-0003 from ordering librarian",
                "[2023-01-02] AA-001 ordered AA-C-0004 from ordering librarian"),
                Arrays.stream(log.split("\n")).filter(line -> line.contains(" ordered ")).toList());
    }

    @Test
    void purchaseTakesInAtLeastThreeCopiesLendableToOtherSchools() {
        // Both schools list only A-0001, so both C titles are bought on 01-04 in AA. The filter
        // keeps loans of AA copies, BB orders and transport lines. BB-003's request becomes an
        // order at BB, and no receipt at BB appears because the run ends on the last request date,
        // 01-04.
        String log = run("""
                2
                AA 1
                A-0001 1 N
                BB 1
                A-0001 1 N
                8
                [2023-01-01] AA-001 borrowed C-0009
                [2023-01-01] AA-002 borrowed C-0008
                [2023-01-01] AA-003 borrowed C-0008
                [2023-01-01] AA-004 borrowed C-0008
                [2023-01-01] AA-005 borrowed C-0008
                [2023-01-04] BB-001 borrowed C-0009
                [2023-01-04] BB-002 borrowed C-0009
                [2023-01-04] BB-003 borrowed C-0009
                """);
        // Four askers get four copies of C-0008; one asker gets three of C-0009, two go to BB.
        assertEquals(List.of("[2023-01-04] AA-001 borrowed AA-C-0009 from ordering librarian",
                "[2023-01-04] AA-002 borrowed AA-C-0008 from ordering librarian",
                "[2023-01-04] AA-003 borrowed AA-C-0008 from ordering librarian",
                "[2023-01-04] AA-004 borrowed AA-C-0008 from ordering librarian",
                "[2023-01-04] AA-005 borrowed AA-C-0008 from ordering librarian",
                "[2023-01-04] BB-003 ordered BB-C-0009 from ordering librarian",
                "[2023-01-04] AA-C-0009 got transported by purchasing department in AA",
                "[2023-01-04] AA-C-0009 got transported by purchasing department in AA"),
                Arrays.stream(log.split("\n"))
                        .filter(line -> line.contains(" borrowed AA-") || line.contains(" ordered BB-")
                                || line.contains(" transported ")).toList());
    }
}
