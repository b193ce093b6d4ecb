// Stand-in for the host platform's class of the same name: a span of work being traced; closing it
// writes its name and duration to the standard error stream (not what a person sees).
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {
    private final String name;
    private final long start = System.nanoTime();

    TraceSpan(String name) {
        this.name = name;
    }

    @Override
    public void close() {
        System.err.println("TRACE " + name + " " + (System.nanoTime() - start) / 1_000_000 + " ms");
    }
}
