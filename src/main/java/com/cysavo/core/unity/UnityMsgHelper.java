/*
 * Turns SDK-side events (log lines, product lists, order lists, billing and ad errors, review
 * completion) into message objects, serializes each to JSON with GsonHelper and hands the string
 * to UnityHelper.sendMessage. All methods are static and share no state, so they can be called in
 * any order. Billing events that carry order lists go through doSendMsg_Billing_Common, which
 * drops null entries and sends only when at least one entry remains. Each public wrapper supplies
 * a callback that wraps that filtered list in its own message type. Product details follow the
 * same filtering inline, and most senders bracket their work with verbose start/finish logs and a
 * final status.
 */
package com.cysavo.core.unity;

import com.cysavo.api.sdkdata.DSDKOrderInfo;
import com.cysavo.api.sdkdata.DSDKProductInfo;
import com.cysavo.api.sdkmsg.MSDKAdErrorCode;
import com.cysavo.api.sdkmsg.MSDKBillingDisconnectGooglePlay;
import com.cysavo.api.sdkmsg.MSDKBillingErrorCode;
import com.cysavo.api.sdkmsg.MSDKBillingInnerError;
import com.cysavo.api.sdkmsg.MSDKBillingReceiveGooglePlayCountryCode;
import com.cysavo.api.sdkmsg.MSDKFinishCheckOrders;
import com.cysavo.api.sdkmsg.MSDKFinishConfirmPurchase;
import com.cysavo.api.sdkmsg.MSDKFinishLaunchBillingFollow;
import com.cysavo.api.sdkmsg.MSDKLog;
import com.cysavo.api.sdkmsg.MSDKNotifyDistributeRewards;
import com.cysavo.api.sdkmsg.MSDKNotifyStoreUnfinishedOrders;
import com.cysavo.api.sdkmsg.MSDKProductDetails;
import com.cysavo.api.sdkmsg.MSDKPurchaseFail;
import com.cysavo.api.sdkmsg.MSDKPurchaseSuccess;
import com.cysavo.api.sdkmsg.MSDKReviewComplete;
import com.cysavo.core.callback.ICallback1_1;
import com.cysavo.core.log.LogHelper;
import com.cysavo.core.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能作用：Unity消息帮助类<br/>
 */
public class UnityMsgHelper {

    /**
     * Sends the log line with a fixed tag and no verbose logging of its own, so forwarding a log
     * never produces further log output here.
     */
    public static void sendMsg_SDK2C_Base_Log(int level, String log) {
        MSDKLog msdkLog = new MSDKLog();
        msdkLog.logLevel = level;
        msdkLog.tag = "[KaboomSDK-Unity]";
        msdkLog.content = log;
        UnityHelper.sendMessage(GsonHelper.obj2Json(msdkLog));
    }

    /**
     * Sends one MSDKProductDetails built from the non-null entries of infoList. For example, [a,
     * null, b] sends [a, b] with status "success", [null] sends nothing with status "cancel", and
     * null or an empty list sends nothing with status "fail".
     */
    public static void sendMsg_SDK2C_Billing_ProductDetails(List<DSDKProductInfo> infoList) {
        LogHelper.v(String.format("[Start Send Message >> %s]", "sendMsg_SDK2C_Billing_ProductDetails"));

        // Null and empty input are treated as errors up front, which also keeps the loop below
        // from dereferencing a null list.
        boolean tmpIsErr = infoList == null || infoList.isEmpty();
        String tmpFinalStatus = null;
        if (tmpIsErr) {
            LogHelper.v(String.format("productInfoList is null or empty"));
        }

        List<DSDKProductInfo> finalList = new ArrayList<>();
        if (!tmpIsErr) {
            for (int i = 0; i < infoList.size(); i++) {
                int tmpIndex = i + 1;
                // Index is 1-based for the log only, so the second of three entries is tagged
                // "ProductInfo[2/3]".
                String tmpLogTag = String.format("ProductInfo[%s/%s]", tmpIndex, infoList.size());
                final DSDKProductInfo productInfo = infoList.get(i);
                if (productInfo == null) {
                    LogHelper.v(String.format("%s is null!", tmpLogTag));
                    continue;
                }

                LogHelper.v(String.format("%s:%s", tmpLogTag, GsonHelper.obj2Json(productInfo)));

                finalList.add(productInfo);
            }

            // Every entry was null, so nothing is sent. The status is preset to "cancel" here, and
            // that preset is why the later check leaves it alone instead of reporting "fail".
            if (finalList.isEmpty()) {
                tmpFinalStatus = "cancel";
                LogHelper.v("FinalList is empty!");
                tmpIsErr = true;
            }
        }

        if (!tmpIsErr) {
            MSDKProductDetails productDetails = new MSDKProductDetails();
            productDetails.productInfoList.addAll(finalList);

            String tmpMsgJson = GsonHelper.obj2Json(productDetails);
            LogHelper.v(String.format("MsgJson:%s", tmpMsgJson));
            UnityHelper.sendMessage(tmpMsgJson);
        }

        // Only fills in the status when the all-null branch has not already set "cancel";
        // otherwise the error flag picks "fail" or "success".
        if (tmpFinalStatus == null) {
            tmpFinalStatus = tmpIsErr ? "fail" : "success";
        }

        LogHelper.v(String.format("Send %s!", tmpFinalStatus));
        LogHelper.v(String.format("[Finish Send Message >> %s]", "sendMsg_SDK2C_Billing_ProductDetails"));
    }

    /**
     * Each billing wrapper passes its own log tag, a code and a builder that copies the already
     * filtered list into a new message's orderInfoList. Null filtering, the empty check and
     * sending all happen in doSendMsg_Billing_Common, so the builder never sees a null or empty
     * list.
     */
    public static void sendMsg_SDK2C_Billing_PurchaseSuccess(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_PurchaseSuccess", 105, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKPurchaseSuccess>() {
                    @Override
                    public MSDKPurchaseSuccess invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKPurchaseSuccess msg = new MSDKPurchaseSuccess();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    /**
     * Same flow as the success sender; only the message type and log tag differ.
     */
    public static void sendMsg_SDK2C_Billing_PurchaseFail(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_PurchaseFail", 106, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKPurchaseFail>() {
                    @Override
                    public MSDKPurchaseFail invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKPurchaseFail msg = new MSDKPurchaseFail();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    public static void sendMsg_SDK2C_Billing_CheckOrders(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_CheckOrders", 107, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKFinishCheckOrders>() {
                    @Override
                    public MSDKFinishCheckOrders invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKFinishCheckOrders msg = new MSDKFinishCheckOrders();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    public static void sendMsg_SDK2C_Billing_LaunchBillingFollow(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_LaunchBillingFollow", 104, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKFinishLaunchBillingFollow>() {
                    @Override
                    public MSDKFinishLaunchBillingFollow invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKFinishLaunchBillingFollow msg = new MSDKFinishLaunchBillingFollow();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    /**
     * Uses the shared billing flow, so a list containing only nulls logs "cancel" and sends no
     * notification.
     */
    public static void sendMsg_SDK2C_Billing_StoreUnfinishedOrder(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_StoreUnfinishedOrder", 102, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKNotifyStoreUnfinishedOrders>() {
                    @Override
                    public MSDKNotifyStoreUnfinishedOrders invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKNotifyStoreUnfinishedOrders msg = new MSDKNotifyStoreUnfinishedOrders();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    public static void sendMsg_SDK2C_Billing_ConfirmPurchase(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_ConfirmPurchase", 100, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKFinishConfirmPurchase>() {
                    @Override
                    public MSDKFinishConfirmPurchase invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKFinishConfirmPurchase msg = new MSDKFinishConfirmPurchase();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    public static void sendMsg_SDK2C_Billing_DistributeRewards(List<DSDKOrderInfo> infoList) {
        doSendMsg_Billing_Common("sendMsg_SDK2C_Billing_DistributeRewards", 103, infoList
                , new ICallback1_1<List<DSDKOrderInfo>, MSDKNotifyDistributeRewards>() {
                    @Override
                    public MSDKNotifyDistributeRewards invoke(List<DSDKOrderInfo> orderInfos) {
                        MSDKNotifyDistributeRewards msg = new MSDKNotifyDistributeRewards();
                        msg.orderInfoList.addAll(orderInfos);
                        return msg;
                    }
                });
    }

    /**
     * Always builds and tries to send a message, with no input checks. A null errorDetail is
     * handed to the serializer unchanged. Any exception thrown while serializing or sending is
     * caught and logged as a warning, so the caller never sees it and the status becomes "fail".
     */
    public static void sendMsg_SDK2C_Billing_ErrorCode(int sdkErrorCode, String errorDetail, int originalErrorCode) {
        LogHelper.v(String.format("[Start Send Message >> %s]", "SendMsg_SDK2C_Billing_ErrorCode"));

        boolean tmpIsErr = false;

        // The loop body runs exactly once because it ends in an unconditional break.
        do {
            MSDKBillingErrorCode msg = new MSDKBillingErrorCode();
            msg.sdkErrorCode = sdkErrorCode;
            msg.errorDetail = errorDetail;
            msg.originalErrorCode = originalErrorCode;
            // Only this sender wraps serialization and sending in try/catch; the ad and review
            // senders let exceptions propagate.
            try {
                String tmpMsgJson = GsonHelper.obj2Json(msg);
                LogHelper.v(String.format("MsgJson:%s", tmpMsgJson));
                UnityHelper.sendMessage(tmpMsgJson);
            } catch (Exception e) {
                tmpIsErr = true;
                LogHelper.w(e.getMessage());
            }
            break;
        } while (true);

        LogHelper.v(String.format("Send %s!", tmpIsErr ? "fail" : "success"));
        LogHelper.v(String.format("[Finish Send Message >> %s]", "SendMsg_SDK2C_Billing_ErrorCode"));
    }

    /**
     * The message carries no fields set here, and nothing is logged around the send.
     */
    public static void sendMsg_SDK2C_Billing_InnerError() {
        MSDKBillingInnerError msg = new MSDKBillingInnerError();
        UnityHelper.sendMessage(GsonHelper.obj2Json(msg));
    }

    public static void sendMsg_SDK2C_Billing_DisconnectGooglePlay() {
        MSDKBillingDisconnectGooglePlay msg = new MSDKBillingDisconnectGooglePlay();
        UnityHelper.sendMessage(GsonHelper.obj2Json(msg));
    }

    /**
     * countryCode is passed through unchecked, so null or empty values reach the serialized
     * message as they are.
     */
    public static void sendMsg_SDK2C_Billing_ReceiveGooglePlayCountryCode(String countryCode) {
        MSDKBillingReceiveGooglePlayCountryCode msg = new MSDKBillingReceiveGooglePlayCountryCode();
        msg.countryCode = countryCode;
        UnityHelper.sendMessage(GsonHelper.obj2Json(msg));
    }

    /**
     * With no try/catch, an exception from serialization or sending propagates to the caller and
     * the finish logs are skipped. The "success" status is logged only after a send that did not
     * throw.
     */
    public static void sendMsg_SDK2C_Ad_ErrorCode(int sdkErrorCode, String errorDetail) {
        LogHelper.v(String.format("[Start Send Message >> %s]", "sendMsg_SDK2C_Ad_ErrorCode"));
        // Runs once; the break makes the loop a plain block.
        do {
            MSDKAdErrorCode msg = new MSDKAdErrorCode();
            msg.sdkErrorCode = sdkErrorCode;
            msg.errorDetail = errorDetail;
            String tmpMsgJson = GsonHelper.obj2Json(msg);
            LogHelper.v(String.format("MsgJson:%s", tmpMsgJson));
            UnityHelper.sendMessage(tmpMsgJson);
            break;
        } while (true);
        LogHelper.v(String.format("Send %s!", "success"));
        LogHelper.v(String.format("[Finish Send Message >> %s]", "sendMsg_SDK2C_Ad_ErrorCode"));
    }

    /**
     * Sends an empty completion message with the same once-only flow and the same propagation of
     * exceptions as the ad error sender.
     */
    public static void sendMsg_SDK2C_Review_Complete() {
        LogHelper.v(String.format("[Start Send Message >> %s]", "sendMsg_SDK2C_Review_Complete"));
        do {
            MSDKReviewComplete msg = new MSDKReviewComplete();
            String tmpMsgJson = GsonHelper.obj2Json(msg);
            LogHelper.v(String.format("MsgJson:%s", tmpMsgJson));
            UnityHelper.sendMessage(tmpMsgJson);
            break;
        } while (true);
        LogHelper.v(String.format("Send %s!", "success"));
        LogHelper.v(String.format("[Finish Send Message >> %s]", "sendMsg_SDK2C_Review_Complete"));
    }

    /**
     * R is the concrete message type built by msgBuilder. logTag labels the start and finish logs.
     * The builder is invoked only when at least one non-null order remains, so every sent message
     * holds a non-empty, null-free list.
     */
    private static <R> void doSendMsg_Billing_Common(String logTag, int msgCode, List<DSDKOrderInfo> infoList, ICallback1_1<List<DSDKOrderInfo>, R> msgBuilder) {
        LogHelper.v(String.format("[Start Send Message >> %s]", logTag));

        // Null or empty input skips filtering and ends with status "fail" and no message sent.
        boolean tmpIsErr = infoList == null || infoList.isEmpty();
        String tmpFinalStatus = null;
        if (tmpIsErr) {
            LogHelper.v(String.format("PurchaseInfoList is null or empty"));
        }

        List<DSDKOrderInfo> finalList = new ArrayList<>();
        if (!tmpIsErr) {
            // Entries are visited in order, and the survivors keep their relative order in
            // finalList, which is what the builder receives.
            for (int i = 0; i < infoList.size(); i++) {
                int tmpIndex = i + 1;
                String tmpLogTag = String.format("PurchaseInfo[%s/%s]", tmpIndex, infoList.size());
                final DSDKOrderInfo purchaseInfo = infoList.get(i);
                // Null entries are logged and skipped rather than aborting, so one bad entry does
                // not block the rest of the batch.
                if (purchaseInfo == null) {
                    LogHelper.v(String.format("%s is null!", tmpLogTag));
                    continue;
                }

                LogHelper.v(String.format("%s:%s", tmpLogTag, GsonHelper.obj2Json(purchaseInfo)));

                finalList.add(purchaseInfo);
            }

            // The list was non-empty but held only nulls. Presetting "cancel" keeps that case
            // apart from the "fail" reported for null or empty input.
            if (finalList.isEmpty()) {
                tmpFinalStatus = "cancel";
                LogHelper.v("FinalList is empty!");
                tmpIsErr = true;
            }
        }

        if (!tmpIsErr) {
            // The result is held as Object and serialized by its runtime type, so the builder
            // alone decides the message's JSON shape.
            Object msg = msgBuilder.invoke(finalList);

            String tmpMsgJson = GsonHelper.obj2Json(msg);
            LogHelper.v(String.format("MsgJson:%s", tmpMsgJson));
            UnityHelper.sendMessage(tmpMsgJson);
        }

        // "cancel" survives from the all-null branch; otherwise the status is derived from the
        // error flag.
        if (tmpFinalStatus == null) {
            tmpFinalStatus = tmpIsErr ? "fail" : "success";
        }

        LogHelper.v(String.format("Send %s!", tmpFinalStatus));
        LogHelper.v(String.format("[Finish Send Message >> %s]", logTag));
    }

}
