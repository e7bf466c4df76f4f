/*
 * Plain JUnit checks, with no Android runtime, of small library pieces: system DNS lookup, SQL
 * placeholder building, serial-numbered type keys, bracket stripping for IPv6 hosts, root
 * detection for job wrappers, reparenting in composite scene nodes, and ResultKt's failure round
 * trip. Each test builds its own objects. TypeKey's serial counter carries over between keys,
 * which is why typeKey compares serials against the first key rather than against fixed numbers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.junit.Test;

/** Plain JVM cases, one method per file under test. */
public class LibraryPiecesTest {

    @Test
    public void dns() {
        // localhost resolves with no network, and its first address must be loopback.
        List addresses = Dns.SYSTEM.lookup("localhost");
        assertTrue(((InetAddress) addresses.get(0)).isLoopbackAddress());
        try {
            // A null host must fail with UnknownHostException; the type check makes any other
            // exception fail the test.
            Dns.SYSTEM.lookup(null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof UnknownHostException);
        }
    }

    @Test
    public void sqlUtils() {
        StringBuilder sb = SqlUtils.newBuilder();
        // Appends the given number of placeholders joined by commas, with no trailing comma: 3
        // gives ?,?,? and 0 appends nothing.
        SqlUtils.appendPlaceholders(sb, 3);
        assertEquals("?,?,?", sb.toString());
        SqlUtils.appendPlaceholders(sb = new StringBuilder(), 0);
        assertEquals("", sb.toString());
    }

    @Test
    public void typeKey() {
        TypeKey first = TypeKey.create("Foo", null);
        TypeKey second = TypeKey.forClass(String.class, "label");
        // Serials follow creation order, one apart for keys made in a row.
        assertEquals(first.getSerial() + 1, second.getSerial());
        assertEquals("Foo<" + first.getSerial() + ">", first.toString());
        // toString is the simple type name, then the serial in angle brackets, then ": (label)"
        // only when a label was given.
        assertEquals("String<" + second.getSerial() + ">: (label)", second.toString());
        // An anonymous class has an empty simple name; for it the result is the binary name
        // without the package.
        assertEquals("LibraryPiecesTest$1", TypeKey.typeNameOf(new Object() {}.getClass()));
        try {
            // An empty type name is refused with IllegalArgumentException.
            TypeKey.create("", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void tlsSocketsStripsBrackets() {
        assertEquals("::1", TlsSockets.stripBrackets("[::1]"));
        assertEquals("example.com", TlsSockets.stripBrackets("example.com"));
        // Only a host wrapped in both brackets loses them; one with an opening bracket alone comes
        // back unchanged.
        assertEquals("[::1", TlsSockets.stripBrackets("[::1"));
    }

    @Test
    public void rootNode() {
        // A job that reports itself as root, used as the top of a chain.
        ParentJob top = new ParentJob(true) {
            @Override
            public boolean isRoot() {
                return true;
            }
        };
        ParentJob middle = new ParentJob(true);
        middle.initParent(top);
        // The root flag is true when the wrapped job's parent is root, and false for null, for a
        // job without a parent, and for a RootNode around null.
        assertTrue(new RootNode(middle).root);
        assertTrue(new RootNode(top).isRoot());
        assertFalse(new RootNode(null).root);
        assertFalse(new RootNode(new ParentJob(true)).root);
        assertFalse(new RootNode(new RootNode(null)).root);
        // Mode 0 yields a RootNode. Mode 1 still yields a RootNode, since the cast would otherwise
        // throw, but its root flag is false.
        assertTrue(Wrappers.wrap(top, 0, null) instanceof RootNode);
        assertFalse(((RootNode) Wrappers.wrap(top, 1, null)).root);
    }

    @Test
    public void compositeNodeReparents() {
        CompositeNode first = composite(), second = composite();
        Node node = new Node();
        Scene scene = new Scene();
        first.addChild(node);
        // Adding a child that already has a parent moves it: the old composite's list empties and
        // the parent pointer changes, so the child is not held by both.
        second.addChild(node);
        assertTrue(first.getChildren().isEmpty());
        assertEquals(1, second.getChildren().size());
        assertSame(second, node.getParent());
        // A scene set after the move reaches the child, so it goes to current children.
        second.setScene(scene);
        assertSame(scene, node.scene);
        // A moved composite keeps its own children.
        CompositeNode inner = composite();
        inner.addChild(new Node());
        first.addChild(inner);
        second.addChild(inner);
        assertEquals(1, inner.getChildren().size());
        assertSame(second, inner.getParent());
    }

    /**
     * A composite whose layout does nothing, so the tests see only the child bookkeeping.
     */
    public static CompositeNode composite() {
        return new CompositeNode() {
            @Override
            public void onLayout() {
            }
        };
    }

    @Test
    public void resultKtFailureRoundTrip() {
        IOException error = new IOException("down");
        // createFailure boxes the exception in a value that throwOnFailure rethrows; a plain value
        // such as a string passes through without throwing.
        Object failure = ResultKt.createFailure(error);
        ResultKt.throwOnFailure("value");
        try {
            ResultKt.throwOnFailure(failure);
            fail();
        } catch (Throwable thrown) {
            // assertSame requires the very exception instance back, not a wrapper.
            assertSame(error, thrown);
        }
        try {
            // A null exception is refused with NullPointerException when the failure is created.
            ResultKt.createFailure(null);
            fail();
        } catch (NullPointerException expected) {
        }
    }
}
