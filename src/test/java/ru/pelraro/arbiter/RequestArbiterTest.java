package ru.pelraro.arbiter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.pelraro.data.cmd.fs.CleanFolderCmd;
import ru.pelraro.data.cmd.fs.DeleteFilesCommand;
import ru.pelraro.logic.cmd.WrapperCommandGroup;
import ru.pelraro.mailbox.cmd.CommandExecutor;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;
import ru.pelraro.mailbox.cmd.Priority;
import ru.pelraro.mailbox.cmd.ReusePolicy;
import ru.pelraro.mailbox.cmd.Schedulers;

/**
 * A group of the app's file commands run through the arbiter and the app's pools.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RequestArbiterTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch observed = new CountDownLatch(1);

    private File folderWithFiles(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), name);
        assertTrue(new File(dir, "sub").mkdirs());
        assertTrue(new File(dir, "a.txt").createNewFile());
        assertTrue(new File(dir, "sub/b.txt").createNewFile());
        return dir;
    }

    private WrapperCommandGroup group(final File dir) {
        WrapperCommandGroup group = new WrapperCommandGroup();
        group.addCommand(new DeleteFilesCommand(Collections.singletonList(new File(dir, "a.txt"))) {
            @Override
            protected CommandStatus<Void> onExecute(ExecutorSelector selector) {
                events.add(Thread.currentThread().getName());
                return super.onExecute(selector);
            }
        });
        group.addCommand(new CleanFolderCmd(dir) {
            @Override
            protected CommandStatus<?> onExecute(ExecutorSelector selector) {
                events.add(Thread.currentThread().getName());
                return super.onExecute(selector);
            }
        });
        return group;
    }

    private void observe(ObservableFuture<Object> future) {
        future.observe(Schedulers.immediate(), new ObservableFuture.Observer<Object>() {
            @Override
            public void onDone(Object result) {
                events.add("done " + result.getClass().getSimpleName());
                observed.countDown();
            }

            @Override
            public void onError(Exception exception) {
                events.add("error");
                observed.countDown();
            }

            @Override
            public void onCancelled() {
                events.add("cancelled");
                observed.countDown();
            }
        });
    }

    @Test
    public void groupRunsEachCommandOnThePoolItPicksAndEndsWithItsStatus() throws Exception {
        RequestArbiter arbiter = new RequestArbiter(new MailExecutorServiceFactory(RuntimeEnvironment.getApplication()));
        File dir = folderWithFiles("run");
        WrapperCommandGroup group = group(dir);
        ObservableFuture<Object> future = group.execute(arbiter);
        observe(future);

        Object result = future.get(10, TimeUnit.SECONDS);
        assertTrue(observed.await(10, TimeUnit.SECONDS));
        assertTrue(result instanceof CommandStatus.OK);
        assertEquals(result, group.getResult());
        assertEquals(CleanFolderCmd.class, group.getLastCommandClass().getSuperclass());
        assertEquals(Arrays.asList("FileIO#0", "CacheIO#0", "done OK"), events);
        assertTrue(dir.isDirectory());
        assertArrayEquals(new String[0], dir.list());
        assertTrue(arbiter.stop(5, TimeUnit.SECONDS));
    }

    @Test
    public void cancelledGroupRunsNoneOfItsCommands() throws Exception {
        RequestArbiter arbiter = new RequestArbiter(new MailExecutorServiceFactory(RuntimeEnvironment.getApplication()));
        File dir = folderWithFiles("cancel");
        WrapperCommandGroup group = group(dir);
        group.cancel();
        ObservableFuture<Object> future = group.execute(arbiter);
        observe(future);
        assertTrue(observed.await(10, TimeUnit.SECONDS));
        assertTrue(future.isCancelled());
        assertEquals(Collections.singletonList("cancelled"), events);
        assertNull(group.getCurrentCommand());
        assertTrue(new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "sub/b.txt").exists());
    }

    /** Started again right after a stop, while the old pool still ends a command, the group executor runs the next one. */
    @Test
    public void groupExecutorStartedAgainBeforeItsOldPoolEndsRunsTheNextCommand() throws Exception {
        CommandGroupExecutor executor = new CommandGroupExecutor();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        executor.execute(new ReusePolicy.Unique(), Priority.MEDIUM, new Callable<Object>() {
            @Override
            public Object call() {
                started.countDown();
                while (release.getCount() > 0) {
                    Thread.yield();
                }
                return null;
            }
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
        executor.shutdown();
        executor.enable();
        try {
            ObservableFuture<String> next = executor.execute(new ReusePolicy.Unique(), Priority.MEDIUM, new Callable<String>() {
                @Override
                public String call() {
                    return "next";
                }
            });
            assertEquals("next", next.get(10, TimeUnit.SECONDS));
        } finally {
            release.countDown();
        }
    }

    /** A caller whose wait is interrupted leaves the running command cached, so an equal command joins it. */
    @Test
    public void interruptedWaitKeepsTheRunningCommandCached() throws Exception {
        CommandExecutor executor = new RequestArbiter(new MailExecutorServiceFactory(RuntimeEnvironment.getApplication())).getExecutor("FILE_IO");
        final CountDownLatch release = new CountDownLatch(1);
        Callable<Object> code = new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return release.await(10, TimeUnit.SECONDS);
            }
        };
        ReusePolicy policy = new ReusePolicy.ByCommand(new DeleteFilesCommand(Collections.<File>emptyList()));
        ObservableFuture<Object> first = executor.submit(policy, Priority.MEDIUM, code);
        Thread.currentThread().interrupt();
        try {
            first.get();
            fail();
        } catch (InterruptedException expected) {
            assertSame(first, executor.submit(policy, Priority.MEDIUM, code));
        } finally {
            release.countDown();
        }
    }

    /** Two commands submitted at once to an executor that has no pool yet make one pool between them. */
    @Test
    public void twoSubmitsAtOnceToANewExecutorMakeOnePool() throws Exception {
        final MailExecutorServiceFactory pools = new MailExecutorServiceFactory(RuntimeEnvironment.getApplication());
        final AtomicInteger created = new AtomicInteger();
        final CountDownLatch bothCreating = new CountDownLatch(2);
        final CommandExecutor executor = new RequestArbiter(new ExecutorServiceFactory() {
            @Override
            public ThreadPoolExecutor createExecutor(String name) {
                created.incrementAndGet();
                bothCreating.countDown();
                try {
                    bothCreating.await(2, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return pools.createExecutor(name);
            }
        }).getExecutor("FILE_IO");
        Callable<String> submit = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return executor.submit(new ReusePolicy.Unique(), Priority.MEDIUM, new Callable<String>() {
                    @Override
                    public String call() {
                        return "done";
                    }
                }).get(10, TimeUnit.SECONDS);
            }
        };
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            Future<String> first = threads.submit(submit);
            Future<String> second = threads.submit(submit);
            assertEquals("done", first.get(10, TimeUnit.SECONDS));
            assertEquals("done", second.get(10, TimeUnit.SECONDS));
            assertEquals(1, created.get());
        } finally {
            threads.shutdown();
        }
    }

    /** Two threads that ask at once for the executor of a name not used yet get the same one. */
    @Test
    public void twoThreadsAskingForANewNameAtOnceGetTheSameExecutor() throws Exception {
        final CountDownLatch bothCreating = new CountDownLatch(2);
        final RequestArbiter arbiter = new RequestArbiter(new MailExecutorServiceFactory(RuntimeEnvironment.getApplication())) {
            @Override
            protected SingleCommandExecutor createExecutor(String name, ExecutorServiceFactory factory, CacheControllerSelector selector) {
                bothCreating.countDown();
                try {
                    bothCreating.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.createExecutor(name, factory, selector);
            }
        };
        Callable<CommandExecutor> ask = new Callable<CommandExecutor>() {
            @Override
            public CommandExecutor call() {
                return arbiter.getExecutor("FileIO");
            }
        };
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            Future<CommandExecutor> first = threads.submit(ask);
            Future<CommandExecutor> second = threads.submit(ask);
            assertSame(first.get(10, TimeUnit.SECONDS), second.get(10, TimeUnit.SECONDS));
            assertSame(first.get(), arbiter.getExecutor("FileIO"));
        } finally {
            threads.shutdown();
        }
    }
}
