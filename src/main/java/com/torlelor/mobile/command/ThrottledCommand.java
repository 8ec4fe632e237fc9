package com.torlelor.mobile.command;

import com.torlelor.mobile.datetime.ISystemClock;
import com.torlelor.mobile.logging.ILogger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Decorator of the target command that throttles the processing of the target command at the given rate.<br/>
 * Design is non-trivial because it has various interleaving requirements that all needs to be satisfied: <br/>
 * 1. totalRequestCount = processCount + cancelledRequestCount<br/>
 * 2. last command always gets processed<br/>
 * 3. non-stop stream of request should result in non-stop processing<br/>
 */
public class ThrottledCommand {
  /**
   * Set by requestProcess and cleared by cancel or just before the target runs. A queued internal
   * command that finds it false does nothing.
   */
  private final AtomicBoolean mPending = new AtomicBoolean();
  private final Object mMutex = new Object();

  private final ICommand mTargetCommand;
  private final ICommandQueuer mQueue;
  private final int mThreshold;
  private final boolean mInclusive;
  private final ILogger mLogger;

  /**
   * Starts at 0, so the first request processes at once if elapsedRealtime is already at least
   * mThreshold.
   */
  private long mLastProcessedTime;
  private final AtomicInteger mRequestCounter = new AtomicInteger();

  /**
   * Only read and written under mMutex.
   */
  private int mProcessCounter;
  private long mProcessTime;

  private final ISystemClock mSystemClock;

  private static final int DUMP_STATS_EVERY_N_PROCESSED_COMMANDS = 10;

  /**
   * @param systemClock Clock
   * @param targetCommand The target command.
   * @param queue Queue.
   * @param threshold The threshold in milliseconds.
   * @param inclusive If true, measure time starting from before processing begins, otherwise measure time after processing.
   * @param logger Logger
   */
  public ThrottledCommand(ISystemClock systemClock, ICommand targetCommand, ICommandQueuer queue, int threshold, boolean inclusive, ILogger logger) {
    mSystemClock = systemClock;
    mTargetCommand = targetCommand;
    mQueue = queue;
    mThreshold = threshold;
    mInclusive = inclusive;
    mLogger = logger;
  }

  /**
   * Public method that request this throttled command to get processed at some point in the future, based on @threshold.
   * Upon this public method invocation, an ICommand request to process path get enqueued per request.<br/>
   * When processed, the target command get check to see if it still need to process, before it is processed,
   * otherwise it has been cancelled.
   */
  public void requestProcess() {
    // Set before enqueueing so the queued command is sure to see it. A burst of requests
    // collapses: the first to run processes, and the rest find it false and return, which is where
    // cancelled requests come from.
    mPending.set(true);
    mRequestCounter.incrementAndGet();
    mQueue.enqueue(mInternalCommand);
  }

  /**
   * Public method that processes the internal target command right away, and synchronizes it with requestProcess().
   */
  public void processNow()
  {
    mQueue.enqueue(mProcessNowCommand);
  }

  /**
   * Cancels pending processing.
   */
  public void cancel() {
    mPending.set(false); // no need to synchronize because this is an AtomicBoolean field.
  }

  private final ICommand mInternalCommand = new ICommand() {
    @Override
    public void process() {
      // Cheap check outside the lock. Requests already served by an earlier run, or cancelled
      // ones, stop here.
      if (mPending.get()) {
        synchronized(mMutex) {
          long currentTime = mSystemClock.elapsedRealtime();
          // For example, with threshold 500, last processed at 1000 and now 1200, difference is
          // 300, so the command re-queues itself 300 ms later instead of processing.
          long difference = mLastProcessedTime + mThreshold - currentTime;
          if (difference <= 0) {
            processTargetCommand(currentTime);
          }
          else {
            // The returned ICancellable is not kept, so cancel() works only through mPending when
            // the delayed run checks it.
            mQueue.enqueueDelayed(mInternalCommand, difference);
          }
        }
      }
    }
  };

  /**
   * Ignores mPending and the threshold. The mutex keeps it from overlapping the throttled path.
   */
  private final ICommand mProcessNowCommand = new ICommand() {
    @Override
    public void process() {
      synchronized (mMutex) {
        long currentTime = mSystemClock.elapsedRealtime();
        processTargetCommand(currentTime);
      }
    }
  };

  private void processTargetCommand(long startTime) {
    // Cleared before processing, so a request arriving while the target runs sets it again and
    // gets its own later run. This is what makes the last request always get processed.
    mPending.set(false); // no need to synchronize because this is an AtomicBoolean field.
    mTargetCommand.process();
    final long finishTime = mSystemClock.elapsedRealtime();
    // When inclusive, the next run is allowed mThreshold ms after this one started; otherwise it
    // is allowed that long after this one finished.
    mLastProcessedTime = mInclusive ? startTime : finishTime;
    mProcessCounter++;
    mProcessTime += finishTime - startTime;

    // Stats are logged every 10 processed runs. The request counter is reset at the same point.
    if (mProcessCounter >= DUMP_STATS_EVERY_N_PROCESSED_COMMANDS) {
      mLogger.info("requested:" + mRequestCounter.getAndSet(0) + " processed:" + mProcessCounter + " processTime:" + mProcessTime);
      mProcessCounter = 0;
      mProcessTime = 0;
    }

  }

}
