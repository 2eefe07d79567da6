/*
 * Models a money-record response: an envelope with an int status, a message and a MoneyData, which
 * carries a list of Money entries plus the int totals allExperience and allCost. Every member is a
 * plain field with its getter and setter, so nothing is computed or defaulted; unset references
 * stay null and unset ints stay 0. Money entries keep underscore-style names such as reward_cost
 * and record_id, and their getters and setters repeat those names.
 */
package com.bravanor.eyemaster.modle;

import java.util.List;

public class MoneyModle {
    private int status;
    private String message;
    private MoneyData data;

    public void setMessage(String message){
        this.message=message;
    }
    public String getMessage(){
        return message;
    }

    public void setData(MoneyData data){
        this.data=data;
    }
    public MoneyData getData(){
        return data;
    }

    public void setStatus(int status){
        this.status=status;
    }

    public int getStatus(){
        return status;
    }


    /**
     * Holds the entry list together with totals kept as separate fields, which are never
     * recomputed from the list.
     */
    public static class MoneyData{
        private List<Money> data;

        public void setData(List<Money> data){
            this.data=data;
        }
        public List<Money> getData(){
            return data;
        }
        private int allExperience,allCost;

        public void setAllExperience(int allExperience){
            this.allExperience=allExperience;
        }
        public int getAllExperience(){
            return allExperience;
        }

        public void setAllCost(int allCost){
            this.allCost=allCost;
        }

        public int getAllCost(){
            return allCost;
        }
    }

    public static class Money{
        private String user_id,cost_type,time,id,time_string,record_id;
        /**
         * reward_cost is the only numeric Money field; time and time_string are both kept as
         * strings.
         */
        private int  reward_cost;

        public void setRecord_id(String record_id){
            this.record_id=record_id;
        }
        public String getRecord_id(){
            return record_id;
        }
        public void setUser_id(String user_id){
            this.user_id=user_id;
        }
        public String getUser_id(){
            return user_id;
        }
        public void setCost_type(String cost_type){
            this.cost_type=cost_type;
        }
        public void setTime(String time){
            this.time=time;
        }

        public String getCost_type(){
            return cost_type;
        }

        public String getTime(){
            return time;
        }

        public void setTime_string(String time_string){
            this.time_string=time_string;
        }
        public String getTime_string(){
            return time_string;
        }

        public void setReward_cost(int reward_cost){
            this.reward_cost=reward_cost;
        }
        public int getReward_cost(){
            return reward_cost;
        }

        public void setId(String id){
            this.id=id;
        }
        public String getId(){
            return id;
        }



    }
}
