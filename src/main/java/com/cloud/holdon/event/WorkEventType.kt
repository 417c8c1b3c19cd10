package com.cloud.holdon.event

enum class WorkEventType {
    NORMAL,
    STEP0,
    STEP1,
    STEP2,
    STEP3,
    STEP4,
    STEP5,
    STEP6,
    STEP7,
    TOLONG,
    CANNOT_START,
    CAN_START,
    UPDATE_ERROR,
    STOP_ERROR
}
