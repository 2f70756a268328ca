/*
 * Answer event carrying a boolean result and which jobs a stop applies to, the displayed job or
 * all jobs. Both values are fixed at construction; getResourceName gives the class string key.
 */
package jp.co.velralio.advop.monitorservice.event;

public class EventJobStopKeyAcceptAns {
    public enum JobStopTarget {
        DISPLAY_JOB, ALL_JOB
    }

    private boolean mResult = false;
    private JobStopTarget mJobStopTarget = null;

    public static String getResourceName() {
        return EventJobStopKeyAcceptAns.class.toString();
    }

    public EventJobStopKeyAcceptAns(boolean res, JobStopTarget jobStopTarget) {
        mResult = res;
        mJobStopTarget = jobStopTarget;
    }

    public boolean getResult() {
        return mResult;
    }

    public JobStopTarget getJobStopTarget() {
        return mJobStopTarget;
    }

    @Override
    public String toString() {
        return "EJobStopKeyAcceptAns[Result=" + mResult
                + ", mJobStopTarget=" + mJobStopTarget + "]";
    }

}
