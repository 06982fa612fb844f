package com.xiaomi.finddevice.coreserver.business.logreport;

/**
 * What a log collection is for: the question type the sender chose ("question_type"), which
 * LogReportTask looks up in the server's questionTypeMap to pick the devices. Null means no
 * filter.
 */
public class LogCollectionParam {
    private String questionType;

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
