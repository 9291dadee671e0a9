/*
 * Retrofit interface for posting Slack incoming-webhook messages. Two sendMessage overloads use
 * the same path: one for a plain list of blocks, one for colored attachments that each hold
 * blocks. The nested classes model that JSON: SlackAttachments holds MessageAttach items,
 * MessageAttach and MessageBody hold Block items, and each Block carries a TextField, a list of
 * TextField entries, or both. Both calls return Call<Void>, so no reply content is parsed.
 */
package com.syrimex.flow.rest;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SlackWebhooksApi {

    @POST("services/WEBHOOK_WORKSPACE_ID/WEBHOOK_CHANNEL_ID/WEBHOOK_TOKEN")
    Call<Void> sendMessage(@Body MessageBody msg);

    @POST("services/WEBHOOK_WORKSPACE_ID/WEBHOOK_CHANNEL_ID/WEBHOOK_TOKEN")
    Call<Void> sendMessage(@Body SlackAttachments msg);

    /**
     * Classes nested in an interface are implicitly public and static, so callers create them
     * without an outer instance.
     */
    class SlackAttachments{
        @Expose
        public List<MessageAttach> attachments;

        public SlackAttachments(){

        }

        public SlackAttachments(List<MessageAttach> attachments){
            this.attachments = attachments;
        }
    }

    class MessageAttach{
        /**
         * Starts as an empty LinkedList. The two-argument constructor replaces it with the
         * caller's list, which may be null.
         */
        @Expose
        public List<Block> blocks = new LinkedList<>();
        @Expose
        public String color;

        public MessageAttach(){

        }

        public MessageAttach(String color, List<Block> blocks){
            this.color = color;
            this.blocks = blocks;
        }
    }

    class MessageBody{
        @Expose
        public List<Block> blocks = new LinkedList<>();

        public MessageBody(){}

        public MessageBody(List<Block> blocks){
            this.blocks = blocks;
        }
    }

    class Block{
        @Expose
        public String type = "section";
        /**
         * text and fields start as null, and a default Gson omits null fields. A block built with
         * only one of them sends only that one.
         */
        @Expose
        public TextField text = null;
        @Expose
        public List<TextField> fields = null;

        public Block(){

        }

        public Block(String type, TextField text){
            this.type = type;
            this.text = text;
        }

        public Block(String type, List<TextField> fields){
            this.type = type;
            this.fields = fields;
        }

        public Block(String type, TextField text, List<TextField> fields){
            this.type = type;
            this.text = text;
            this.fields = fields;
        }
    }

    class TextField{
        /**
         * A TextField made with the no-argument constructor uses mrkdwn. The two-argument
         * constructor replaces it with the given type.
         */
        @Expose
        public String type = "mrkdwn";
        @Expose
        public String text;

        public TextField(){

        }

        public TextField(String type, String text){
            this.type = type;
            this.text = text;
        }
    }
}
