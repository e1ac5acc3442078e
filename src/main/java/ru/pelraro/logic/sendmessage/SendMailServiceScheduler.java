package ru.pelraro.logic.sendmessage;

import android.app.job.JobParameters;
import android.app.job.JobService;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The job SendMessagesCommandGroup schedules when mail could not go out for want of a connection:
 * once the network is back it starts SendMailService, which sends what is left in the outbox.
 */
@LogConfig(logLevel = Level.D, logTag = "SendMailServiceScheduler")
public class SendMailServiceScheduler extends JobService {

    private static final Log LOG = Log.getLog(SendMailServiceScheduler.class);

    @Override
    public boolean onStartJob(JobParameters params) {
        LOG.d("Network is available, resume sending");
        SendMailService.start(getApplicationContext());
        // the service does the work, nothing is left running for this job
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
