/*
 * A plan participant with an id, name, image string and numeric state, converted to and from the
 * JSON keys "id", "name", "img" and "state". Plan.fromJson reads each "memList" entry through
 * fromJson, and Plan.toJson writes each member through toJson.
 */
package com.qz.liang.toumaps.entity.plan;

import org.json.JSONObject;

public class Member {

 private int memberId;
 private String name;
 private String image;
 private int state;

 public Member() {

 }

 public Member(int memberId, String name, String image, int state) {
  this.memberId = memberId;
  this.name = name;
  this.image = image;
  this.state = state;
 }

 public static Member fromJson(JSONObject jo) {
  Member m = null;
  // Catches every Exception, including the NullPointerException from a null jo, and returns null.
  // All four keys must be present and of the right type.
  try {
       m = new Member(
    jo.getInt("id"),
    jo.getString("name"),
    jo.getString("img"),
    jo.getInt("state")
   );
  } catch (Exception e) {
   e.printStackTrace();
  }
  return m;
 }

 public int getMemberId() {
  return memberId;
 }

 public void setState(int state) {
  this.state = state;
 }

 public void setName(String name) {
  this.name = name;
 }

 public String getName() {
  return name;
 }

 public String getImage() {
  return image;
 }

 public int getState() {
  return state;
 }

 public JSONObject toJson() {
  JSONObject jo = new JSONObject();
  // A null name or image drops that key, because org.json removes a key when it is given a null
  // value.
  try {
   jo.put("id", memberId);
   jo.put("name", name);
   jo.put("img", image);
   jo.put("state", state);
  } catch (Exception e) {
   e.printStackTrace();
  }
  return jo;
 }

 @Override
 public String toString() {
  return toJson().toString();
 }
}
