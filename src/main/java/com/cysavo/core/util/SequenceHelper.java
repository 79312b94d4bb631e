/*
 * Runs a chain of callbacks one after another, stopping at the first one that reports failure. A
 * Sequence is built with start, then append calls and an optional finish callback. Then run
 * executes the clips in order, passes the overall result to the finish callback and resets the
 * sequence. Each clip wraps either a no-result callback, counted as success, or a
 * Boolean-returning one, plus an optional completion callback. Sequences come from one shared
 * SequenceHelper because Sequence is an inner class that needs an enclosing instance.
 */
package com.cysavo.core.util;

import com.cysavo.core.callback.ICallback;
import com.cysavo.core.callback.ICallback0_0;
import com.cysavo.core.callback.ICallback0_1;
import com.cysavo.core.callback.ICallback1_0;
import com.cysavo.core.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SequenceHelper {
    /**
     * Created when the class loads; each call to sequence() still returns a new Sequence bound to
     * this one instance.
     */
    private static SequenceHelper _instance = new SequenceHelper();

    private static SequenceHelper get() {
        if (_instance == null) {
            _instance = new SequenceHelper();
        }
        return _instance;
    }

    private Sequence createSequence() {
        return new Sequence();
    }

    public static Sequence sequence() { return get().createSequence(); }

    public class Sequence {
        private List<Clip> _clipList = new ArrayList<>();
        /**
         * Gates _append, so clips appended before start or after run are dropped without notice.
         */
        private boolean _isActive = false;
        private boolean _isSeqSuccess = true;
        private ICallback0_1<Boolean> _seqFinishCallback;

        /**
         * Must come before append: it clears earlier clips and the finish callback and marks the
         * sequence active. A null or empty msg is not logged.
         */
        public Sequence start(String msg) {
            _clipList.clear();
            _isSeqSuccess = true;
            _isActive = true;
            _seqFinishCallback = null;
            if (!Util.isNullOrEmpty(msg)) {
                LogHelper.v(msg);
            }
            return this;
        }

        public Sequence append(ICallback0_0 fn) {
            return _append(fn, null);
        }

        public Sequence append(ICallback0_0 fn, ICallback0_1<Boolean> completeCallback) {
            return _append(fn, completeCallback);
        }

        public Sequence append(ICallback1_0<Boolean> fn, ICallback0_1<Boolean> completeCallback) {
            return _append(fn, completeCallback);
        }

        public Sequence append(ICallback1_0<Boolean> fn, String failMsg) {
            return append(fn, failMsg, null);
        }

        /**
         * Wraps fn with a completion callback that logs successMsg on a true result and failMsg on
         * false, each only when non-empty; passing null skips that log.
         */
        public Sequence append(ICallback1_0<Boolean> fn, String failMsg, String successMsg) {
            return _append(fn, result-> {
                if (result) {
                    if (!Util.isNullOrEmpty(successMsg)) {
                        LogHelper.v(successMsg);
                    }
                }
                else {
                    if (!Util.isNullOrEmpty(failMsg)) {
                        LogHelper.v(failMsg);
                    }
                }
            });
        }

        /**
         * All append overloads end here; the function is kept untyped as ICallback and its kind is
         * decided in Clip.execute.
         */
        private Sequence _append(ICallback fn, ICallback0_1<Boolean> completeCallback) {
            if (_isActive) {
                addClip(fn, completeCallback);
            }
            return this;
        }

        private void addClip(ICallback func, ICallback0_1<Boolean> completeCallback) {
            Clip clip = new Clip();
            clip.func = func;
            clip.completeCallback = completeCallback;
            _clipList.add(clip);
        }

        public Sequence finish(ICallback0_1<Boolean> fn) {
            _seqFinishCallback = fn;
            return this;
        }

        /**
         * Clips run in insertion order; once one returns false the next pass breaks, so later
         * clips never run. Example: clips returning true, false, true run only the first two and
         * finish receives false.
         */
        public void run() {
            for (Clip clip : _clipList) {
                boolean isSeqSuccess = _isSeqSuccess; //The original state
                if (!isSeqSuccess) {
                    break;
                }
                //Run and reset status
                _isSeqSuccess = clip.execute() & isSeqSuccess;
            }
            // With no clips the loop does nothing and the finish callback receives true.
            if (_seqFinishCallback != null) {
                _seqFinishCallback.invoke(_isSeqSuccess);
            }
            // After the reset the sequence is inactive, so start must be called again before new
            // appends take effect.
            _clipList.clear();
            _isSeqSuccess = true;
            _isActive = false;
            _seqFinishCallback = null;
        }
    }

    private class Clip {
        public ICallback0_1<Boolean> completeCallback;
        public ICallback func;

        // Runs the clip's function; functions without a result count as success
        public boolean execute() {
            boolean success = true;
            if (func instanceof ICallback0_0) {
                ((ICallback0_0) func).invoke();
            }
            else if (func instanceof ICallback1_0) {
                // A func of neither callback type is never invoked, yet it still counts as success
                // and its completion callback runs.
                success = (boolean) ((ICallback1_0) func).invoke();
            }

            if (completeCallback != null) {
                completeCallback.invoke(success);
            }
            return success;
        }
    }
}
