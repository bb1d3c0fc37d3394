package uk.co.galnorio.thermalib.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs commands one at a time in submission order. An AsyncCommand whose execute() returns true
 * holds the queue until submitNext() reports its completion; a SyncCommand, or a command whose
 * execute() fails, lets the next one run at once.
 */
public class CommandQueue {

    public enum Status {
        SUCCEEDED,
        FAILED,
        QUEUE_ACCEPTED,
        QUEUE_REJECTED
    }

    public interface Command {
        /** Returns false when the command could not be started. */
        boolean execute();
        void reportStatus(Status status);
    }

    /** Completes when the owner calls submitNext(). */
    public static abstract class AsyncCommand implements Command {
    }

    /** Completes when execute() returns. */
    public static abstract class SyncCommand implements Command {
    }

    private final LinkedList<Command> pending = new LinkedList<>();
    private Command inFlight;
    private boolean executing;

    /**
     * A null command is ignored. A command that has to wait is reported as QUEUE_ACCEPTED.
     */
    public void submit(Command command) {
        if (command == null) {
            return;
        }
        boolean waiting;
        synchronized (this) {
            pending.add(command);
            waiting = inFlight != null || executing;
            if (waiting) {
                command.reportStatus(Status.QUEUE_ACCEPTED);
            }
        }
        if (!waiting) {
            runPending();
        }
    }

    /**
     * Marks the command in flight as complete and runs the next ones.
     */
    public void submitNext() {
        synchronized (this) {
            inFlight = null;
        }
        runPending();
    }

    /**
     * Drops the command in flight and every waiting command; the waiting ones are reported as
     * QUEUE_REJECTED.
     */
    public void reset() {
        List<Command> dropped;
        synchronized (this) {
            dropped = new ArrayList<>(pending);
            pending.clear();
            inFlight = null;
        }
        for (Command c : dropped) {
            c.reportStatus(Status.QUEUE_REJECTED);
        }
    }

    /** Number of commands waiting to run. */
    public synchronized int size() {
        return pending.size();
    }

    private void runPending() {
        while (true) {
            Command command;
            synchronized (this) {
                if (inFlight != null || executing || pending.isEmpty()) {
                    return;
                }
                command = pending.removeFirst();
                executing = true;
                if (command instanceof AsyncCommand) {
                    inFlight = command;
                }
            }
            boolean ok = false;
            try {
                ok = command.execute();
            } finally {
                synchronized (this) {
                    executing = false;
                    if (!ok && inFlight == command) {
                        inFlight = null;
                    }
                }
            }
            command.reportStatus(ok ? Status.SUCCEEDED : Status.FAILED);
        }
    }
}
