/*
 * Serves a Swagger 2.0 description of the CyteVo HTTP API as JSON on request. The description
 * lists writer endpoints as POST operations with form fields and reader endpoints as GET
 * operations with query parameters, all under the /valey-api prefix. Only the host and scheme
 * vary. On each call, the action takes them from the configuration reached through Smile.conf,
 * falling back to facts about the incoming request. It splices both into a fixed JSON template,
 * parses the text into a JSON value and returns it with status 200. No state is kept between
 * calls, so the template and its settings are read fresh on every request.
 */
package cytevo.swagger

import javax.inject.{Inject, Singleton}

import com.iteration3.Smile
import play.api.libs.json.Json
import play.api.mvc.{AbstractController, ControllerComponents}

/**
 * Marked as a singleton for the injector, so every request shares one controller instance. That is
 * harmless here because the class holds nothing but the injected ControllerComponents, which
 * AbstractController uses to build Action and the Ok result.
 */
@Singleton
class CyteVoSwaggerSpec @Inject()(cc: ControllerComponents) extends AbstractController(cc) {
  /**
   * Builds the whole response inside the request block, because the host and scheme fallbacks
   * depend on the current request. The request is declared implicit in the usual Play style, but
   * the block reads it directly through request.secure and request.headers. Nothing is cached:
   * each call re-interpolates the template and re-parses it, so a change to the swagger.* settings
   * shows up on the next request without any reset step.
   */
  def cytevo = Action { implicit request =>
    // Local method that returns the template text with host and scheme filled in. It is a def
    // rather than a val so that it can take the two per-request values as parameters. Both are
    // inserted verbatim inside JSON string quotes, with no escaping. So they must be plain values,
    // such as a name with an optional port and a bare scheme word, for the later parse to succeed.
    def json(host:String, scheme:String) =
      // Only $host and $scheme are interpolated, so any literal dollar sign added to this template
      // must be written as $$. Each path entry is followed by a comma except the last one, and
      // JSON rejects a trailing comma. Each operation tag must match an entry in the top-level
      // tags array character for character; for example, "Flow (Writer)" has a space but
      // "Flow(Reader)" does not. Operation ids must differ across paths, which is why task
      // operations that would clash with flow ones carry a task prefix, as in taskCancel.
      s"""

                {
                    "swagger": "2.0",
                    "info": {
                        "version": "SNAPSHOT",
                        "title": "CyteVo",
                        "description": ""
                    },
                    "host": "$host",
                    "tags":[{"name" : "Flow (Writer)"},{"name" : "Task (Writer)"},{"name" : "Flow(Reader)"},{"name" : "Task(Reader)"},{"name" : "FlowMeta(Reader)"}],
                    "schemes": [
                        "$scheme"
                    ],
                    "consumes": [
                        "application/x-www-form-urlencoded"
                    ],
                    "produces": [
                        "application/json"
                    ],
                    "paths": {
                       
                "/valey-api/flow/create": {
                            "post": {
                                "operationId": "create",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "netName",
                  "required" : false,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "priority",
                  "required" : true,
                   "type" : "integer", "format" : "int32"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "initDocument",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "teamCode",
                  "required" : false,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "source",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/recheck": {
                            "post": {
                                "operationId": "recheck",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/rescue": {
                            "post": {
                                "operationId": "rescue",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "documentJson",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/force-complete": {
                            "post": {
                                "operationId": "forceComplete",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "comment",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/cancel": {
                            "post": {
                                "operationId": "cancel",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "reason",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/add-comment": {
                            "post": {
                                "operationId": "addComment",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "comment",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/add-comment-to-task": {
                            "post": {
                                "operationId": "addCommentToTask",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "taskName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "comment",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/change-priority": {
                            "post": {
                                "operationId": "changePriority",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "priority",
                  "required" : true,
                   "type" : "integer", "format" : "int32"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/fire-connector-if-possible": {
                            "post": {
                                "operationId": "fireConnectorIfPossible",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "connectorName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/force-fire-connector": {
                            "post": {
                                "operationId": "forceFireConnector",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "connectorName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/cancel-if-possible": {
                            "post": {
                                "operationId": "cancelIfPossible",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/set-default-net-name": {
                            "post": {
                                "operationId": "setDefaultNetName",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "netName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/unset-default-net-name": {
                            "post": {
                                "operationId": "unsetDefaultNetName",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/reset": {
                            "post": {
                                "operationId": "reset",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "reason",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/add-tag": {
                            "post": {
                                "operationId": "addTag",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "key",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "value",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/remove-tag": {
                            "post": {
                                "operationId": "removeTag",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "key",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/remove-tag-value": {
                            "post": {
                                "operationId": "removeTagValue",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "key",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "value",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/stall": {
                            "post": {
                                "operationId": "stall",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "netName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/stall-all": {
                            "post": {
                                "operationId": "stallAll",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/release": {
                            "post": {
                                "operationId": "release",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "netName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/release-all": {
                            "post": {
                                "operationId": "releaseAll",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/release-one": {
                            "post": {
                                "operationId": "releaseOne",
                                "tags":["Flow (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/assign": {
                            "post": {
                                "operationId": "assign",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "toUserName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "whoDidItUserName",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/pull": {
                            "post": {
                                "operationId": "pull",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "taskName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/pull-for-team": {
                            "post": {
                                "operationId": "pullForTeam",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "teamCode",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "taskName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/pull-any": {
                            "post": {
                                "operationId": "pullAny",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/pull-task": {
                            "post": {
                                "operationId": "pullTask",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/deallocate": {
                            "post": {
                                "operationId": "deallocate",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "whoDidItUserName",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/deallocate-all": {
                            "post": {
                                "operationId": "deallocateAll",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "whoDidItUserName",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/reassign": {
                            "post": {
                                "operationId": "reassign",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "toUserName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "whoDidItUserName",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/start": {
                            "post": {
                                "operationId": "start",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/proceed": {
                            "post": {
                                "operationId": "proceed",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/save": {
                            "post": {
                                "operationId": "save",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "dataJson",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/save-and-complete": {
                            "post": {
                                "operationId": "saveAndComplete",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "outputJson",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/suspend": {
                            "post": {
                                "operationId": "suspend",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "reason",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/resume": {
                            "post": {
                                "operationId": "resume",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/rescue": {
                            "post": {
                                "operationId": "taskRescue",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "outputJson",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/raise-exception": {
                            "post": {
                                "operationId": "raiseException",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "exceptionSummary",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "exceptionDetails",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/complete": {
                            "post": {
                                "operationId": "complete",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/force-complete": {
                            "post": {
                                "operationId": "taskForceComplete",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "comment",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/retry": {
                            "post": {
                                "operationId": "retry",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/cancel": {
                            "post": {
                                "operationId": "taskCancel",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "reason",
                  "required" : false,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "whoDidIt",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/set-child-flow-net-name": {
                            "post": {
                                "operationId": "setChildFlowNetName",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqParentFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "taskName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "childFlowNetName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/unset-child-flow-net-name": {
                            "post": {
                                "operationId": "unsetChildFlowNetName",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "fqParentFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "taskName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/change-priority": {
                            "post": {
                                "operationId": "taskChangePriority",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "priority",
                  "required" : true,
                   "type" : "integer", "format" : "int32"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/add-comment": {
                            "post": {
                                "operationId": "taskAddComment",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "comment",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "userName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/complete-if-possible": {
                            "post": {
                                "operationId": "completeIfPossible",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/cancel-if-possible": {
                            "post": {
                                "operationId": "taskCancelIfPossible",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/recheck": {
                            "post": {
                                "operationId": "taskRecheck",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/add-tag": {
                            "post": {
                                "operationId": "taskAddTag",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "key",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "value",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/remove-tag": {
                            "post": {
                                "operationId": "taskRemoveTag",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "key",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/remove-tag-value": {
                            "post": {
                                "operationId": "taskRemoveTagValue",
                                "tags":["Task (Writer)"],
                                "parameters" : [ 
                {
                  "in": "formData",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "key",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "formData",
                  "name" : "value",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/get-flow-name-list": {
                            "get": {
                                "operationId": "getFlowNameList",
                                "tags":["Flow(Reader)"],
                                "parameters" : [ ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/exit-check-with-output": {
                            "get": {
                                "operationId": "exitCheckWithOutput",
                                "tags":["Flow(Reader)"],
                                "parameters" : [ 
                {
                  "in": "query",
                  "name" : "flowId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "query",
                  "name" : "document",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/get-flow-stall-set-list": {
                            "get": {
                                "operationId": "getFlowStallSetList",
                                "tags":["Flow(Reader)"],
                                "parameters" : [ ]
                            }
                 }

                       
                 ,
                "/valey-api/flow/get-flow-stall-list": {
                            "get": {
                                "operationId": "getFlowStallList",
                                "tags":["Flow(Reader)"],
                                "parameters" : [ 
                {
                  "in": "query",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "query",
                  "name" : "netName",
                  "required" : false,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/get-task-name-list": {
                            "get": {
                                "operationId": "getTaskNameList",
                                "tags":["Task(Reader)"],
                                "parameters" : [ 
                {
                  "in": "query",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/task/exit-check-with-output": {
                            "get": {
                                "operationId": "taskExitCheckWithOutput",
                                "tags":["Task(Reader)"],
                                "parameters" : [ 
                {
                  "in": "query",
                  "name" : "taskId",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "query",
                  "name" : "outputData",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                       
                 ,
                "/valey-api/flowmeta/get-mermaid-json": {
                            "get": {
                                "operationId": "getMermaidJson",
                                "tags":["FlowMeta(Reader)"],
                                "parameters" : [ 
                {
                  "in": "query",
                  "name" : "fqFlowName",
                  "required" : true,
                   "type" : "string"   
                }
                       ,
                {
                  "in": "query",
                  "name" : "netName",
                  "required" : true,
                   "type" : "string"   
                }
                       ]
                            }
                 }

                      
                  },
                  "securityDefinitions": {
                        "api_key": {
                            "type": "apiKey",
                            "name": "smile_auth_token",
                            "in": "header"
                 }
                },
                    "definitions": {
                        "errorModel": {
                            "type": "object",
                            "required": [
                                "code",
                                "message"
                            ],
                            "properties": {
                                "code": {
                                    "type": "integer",
                                    "format": "int32"
                                },
                                "message": {
                                    "type": "string"
                                }
                            }
                        }
                    }
                }

                    
              """
    // The swagger.scheme setting wins when present; the code treats the lookup result as an Option
    // and falls back only when it is empty. Without the setting, the scheme follows how this
    // request arrived. For example, a request seen as secure yields "https" and a plain one yields
    // "http". Only this single value is placed in the schemes array, so the document advertises
    // one scheme per response.
    val scheme=Smile.conf.getString("swagger.scheme")
      .getOrElse(if(request.secure) "https" else "http")
    // The host comes from swagger.host when it is set. Otherwise the request's Host header is
    // copied unchanged, port included, and Play's header lookup ignores case. If neither exists,
    // "localhost:9000" is used. For example, with no setting and a header of "api-node:8443", the
    // document's host becomes "api-node:8443". Swagger clients join this host with each path, such
    // as /valey-api/task/start, to build the URLs they call.
    val host=Smile.conf.getString("swagger.host")
      .getOrElse(request.headers.get("host").getOrElse("localhost:9000"))
    // Parsing the text with Json.parse, rather than sending the raw string, confirms it is
    // well-formed JSON. A bad edit to the template therefore throws at request time instead of
    // serving broken text. Ok renders the parsed value as compact JSON with the application/json
    // content type, so the template's indentation and blank lines never reach the client.
    Ok(Json.parse(json(host, scheme)))
  }
}
